package app.tutorial

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.teltavio.lollipop.R

class TutorialPageFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // One layout serves every page. Only its contents differ by position.
        val layoutId: Int = 2131558643
        return inflater.inflate(layoutId, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // This is null when no arguments were set, which matches no branch and leaves the layout
        // as inflated. If a bundle lacks the key, getInt returns 0 and page 0 is shown.
        val position: Int? = arguments?.getInt("position")
        // Each page sets its own image, title, description and optional note
        if (position == 0) {
            val imageView: ImageView = requireView().findViewById<ImageView>(R.id.image_view)
            imageView.setImageResource(2131231397)
            // Only page 0 changes the scale type. Each page inflates a fresh view, so the other
            // pages keep the layout's own scale type.
            imageView.scaleType = ImageView.ScaleType.CENTER
            requireView().findViewById<TextView>(R.id.title).text = getString(2132018840)
            requireView().findViewById<TextView>(R.id.description).text = getString(2132018823)
            // Null clears whatever the layout holds. Only pages 2, 3 and 4 show a note.
            requireView().findViewById<TextView>(R.id.note).text = null
        } else if (position == 1) {
            val imageView: ImageView = requireView().findViewById<ImageView>(R.id.image_view)
            imageView.setImageResource(2131231393)
            requireView().findViewById<TextView>(R.id.title).text = getString(2132018836)
            requireView().findViewById<TextView>(R.id.description).text = getString(2132018819)
            requireView().findViewById<TextView>(R.id.note).text = null
        } else if (position == 2) {
            val imageView: ImageView = requireView().findViewById<ImageView>(R.id.image_view)
            imageView.setImageResource(2131231390)
            requireView().findViewById<TextView>(R.id.title).text = getString(2132018833)
            requireView().findViewById<TextView>(R.id.description).text = getString(2132018818)
            requireView().findViewById<TextView>(R.id.note).text = getString(2132018828)
        } else if (position == 3) {
            val imageView: ImageView = requireView().findViewById<ImageView>(R.id.image_view)
            imageView.setImageResource(2131231398)
            requireView().findViewById<TextView>(R.id.title).text = getString(2132018841)
            requireView().findViewById<TextView>(R.id.description).text = getString(2132018824)
            requireView().findViewById<TextView>(R.id.note).text = getString(2132018830)
        } else if (position == 4) {
            val imageView: ImageView = requireView().findViewById<ImageView>(R.id.image_view)
            imageView.setImageResource(2131231394)
            requireView().findViewById<TextView>(R.id.title).text = getString(2132018837)
            requireView().findViewById<TextView>(R.id.description).text = getString(2132018820)
            requireView().findViewById<TextView>(R.id.note).text = getString(2132018829)
        } else if (position == 5) {
            val imageView: ImageView = requireView().findViewById<ImageView>(R.id.image_view)
            imageView.setImageResource(2131231396)
            requireView().findViewById<TextView>(R.id.title).text = getString(2132018839)
            requireView().findViewById<TextView>(R.id.description).text = getString(2132018822)
            requireView().findViewById<TextView>(R.id.note).text = null
        } else if (position == 6) {
            val imageView: ImageView = requireView().findViewById<ImageView>(R.id.image_view)
            imageView.setImageResource(2131231392)
            requireView().findViewById<TextView>(R.id.title).text = getString(2132018835)
            // Pages 6 and 10 show a title only, with description and note both cleared.
            requireView().findViewById<TextView>(R.id.description).text = null
            requireView().findViewById<TextView>(R.id.note).text = null
        } else if (position == 7) {
            val imageView: ImageView = requireView().findViewById<ImageView>(R.id.image_view)
            imageView.setImageResource(2131231389)
            requireView().findViewById<TextView>(R.id.title).text = getString(2132018832)
            requireView().findViewById<TextView>(R.id.description).text = getString(2132018817)
            requireView().findViewById<TextView>(R.id.note).text = null
        } else if (position == 8) {
            val imageView: ImageView = requireView().findViewById<ImageView>(R.id.image_view)
            imageView.setImageResource(2131231395)
            requireView().findViewById<TextView>(R.id.title).text = getString(2132018838)
            requireView().findViewById<TextView>(R.id.description).text = getString(2132018821)
            requireView().findViewById<TextView>(R.id.note).text = null
        } else if (position == 9) {
            val imageView: ImageView = requireView().findViewById<ImageView>(R.id.image_view)
            imageView.setImageResource(2131231399)
            requireView().findViewById<TextView>(R.id.title).text = getString(2132018842)
            requireView().findViewById<TextView>(R.id.description).text = getString(2132018825)
            requireView().findViewById<TextView>(R.id.note).text = null
        } else if (position == 10) {
            val imageView: ImageView = requireView().findViewById<ImageView>(R.id.image_view)
            imageView.setImageResource(2131231391)
            requireView().findViewById<TextView>(R.id.title).text = getString(2132018834)
            requireView().findViewById<TextView>(R.id.description).text = null
            requireView().findViewById<TextView>(R.id.note).text = null
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
    }
}
