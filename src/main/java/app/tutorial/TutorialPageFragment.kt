/*
 * Fills one tutorial page. It inflates the page layout, then uses the index from its arguments to
 * set the picture, title, description and note. TutorialDialogFragment's adapter creates these
 * pages and stores the index under the "position" key before attaching them, so onViewCreated
 * depends on that key and on the index range 0 to 10 matching the adapter's count of 11.
 */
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
        val layoutId: Int = R.layout.tutorial_page_fragment
        return inflater.inflate(layoutId, container, false)
    }

    /**
     * Runs after onCreateView, so requireView() returns the freshly inflated page. The view is new
     * for each page, so nothing set here carries over to another page.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // This is null only when the fragment has no arguments; then no branch matches and every
        // view keeps what the layout defines. A bundle without the key yields 0, so such a page
        // would show the first page. Indexes outside 0 to 10 also match nothing.
        val position: Int? = arguments?.getInt("position")
        // Each page sets its own image, title, description and optional note
        if (position == 0) {
            val imageView: ImageView = requireView().findViewById<ImageView>(R.id.image_view)
            imageView.setImageResource(R.drawable.img_tutorial_ready)
            // Only this page sets a scale type; every other page keeps the layout's own setting.
            imageView.scaleType = ImageView.ScaleType.CENTER
            requireView().findViewById<TextView>(R.id.title).text = getString(R.string.tutorial_page_fragment_text_21)
            requireView().findViewById<TextView>(R.id.description).text = getString(R.string.tutorial_page_fragment_text_7)
            // Setting null clears any text the layout supplies, so this page shows no note.
            requireView().findViewById<TextView>(R.id.note).text = null
        } else if (position == 1) {
            val imageView: ImageView = requireView().findViewById<ImageView>(R.id.image_view)
            imageView.setImageResource(R.drawable.img_tutorial_live_view)
            requireView().findViewById<TextView>(R.id.title).text = getString(R.string.tutorial_page_fragment_text_17)
            requireView().findViewById<TextView>(R.id.description).text = getString(R.string.tutorial_page_fragment_text_3)
            requireView().findViewById<TextView>(R.id.note).text = null
        } else if (position == 2) {
            val imageView: ImageView = requireView().findViewById<ImageView>(R.id.image_view)
            imageView.setImageResource(R.drawable.img_tutorial_dashboard)
            requireView().findViewById<TextView>(R.id.title).text = getString(R.string.tutorial_page_fragment_text_14)
            requireView().findViewById<TextView>(R.id.description).text = getString(R.string.tutorial_page_fragment_text_2)
            // Pages 2, 3 and 4 are the only ones that set a note; on every other page the note is
            // null.
            requireView().findViewById<TextView>(R.id.note).text = getString(R.string.tutorial_page_fragment_text_10)
        } else if (position == 3) {
            val imageView: ImageView = requireView().findViewById<ImageView>(R.id.image_view)
            imageView.setImageResource(R.drawable.img_tutorial_sound_and_motion)
            requireView().findViewById<TextView>(R.id.title).text = getString(R.string.tutorial_page_fragment_text_22)
            requireView().findViewById<TextView>(R.id.description).text = getString(R.string.tutorial_page_fragment_text_8)
            requireView().findViewById<TextView>(R.id.note).text = getString(R.string.tutorial_page_fragment_text_12)
        } else if (position == 4) {
            val imageView: ImageView = requireView().findViewById<ImageView>(R.id.image_view)
            imageView.setImageResource(R.drawable.img_tutorial_moment_timeline)
            requireView().findViewById<TextView>(R.id.title).text = getString(R.string.tutorial_page_fragment_text_18)
            requireView().findViewById<TextView>(R.id.description).text = getString(R.string.tutorial_page_fragment_text_4)
            requireView().findViewById<TextView>(R.id.note).text = getString(R.string.tutorial_page_fragment_text_11)
        } else if (position == 5) {
            val imageView: ImageView = requireView().findViewById<ImageView>(R.id.image_view)
            imageView.setImageResource(R.drawable.img_tutorial_playback_speed)
            requireView().findViewById<TextView>(R.id.title).text = getString(R.string.tutorial_page_fragment_text_20)
            requireView().findViewById<TextView>(R.id.description).text = getString(R.string.tutorial_page_fragment_text_6)
            requireView().findViewById<TextView>(R.id.note).text = null
        } else if (position == 6) {
            val imageView: ImageView = requireView().findViewById<ImageView>(R.id.image_view)
            imageView.setImageResource(R.drawable.img_tutorial_feature_update)
            requireView().findViewById<TextView>(R.id.title).text = getString(R.string.tutorial_page_fragment_text_16)
            // Pages 6 and 10 clear both the description and the note, so they show only a picture
            // and a title.
            requireView().findViewById<TextView>(R.id.description).text = null
            requireView().findViewById<TextView>(R.id.note).text = null
        } else if (position == 7) {
            val imageView: ImageView = requireView().findViewById<ImageView>(R.id.image_view)
            imageView.setImageResource(R.drawable.img_tutorial_background_play_move)
            requireView().findViewById<TextView>(R.id.title).text = getString(R.string.tutorial_page_fragment_text_13)
            requireView().findViewById<TextView>(R.id.description).text = getString(R.string.tutorial_page_fragment_text)
            requireView().findViewById<TextView>(R.id.note).text = null
        } else if (position == 8) {
            val imageView: ImageView = requireView().findViewById<ImageView>(R.id.image_view)
            imageView.setImageResource(R.drawable.img_tutorial_music_move)
            requireView().findViewById<TextView>(R.id.title).text = getString(R.string.tutorial_page_fragment_text_19)
            requireView().findViewById<TextView>(R.id.description).text = getString(R.string.tutorial_page_fragment_text_5)
            requireView().findViewById<TextView>(R.id.note).text = null
        } else if (position == 9) {
            val imageView: ImageView = requireView().findViewById<ImageView>(R.id.image_view)
            imageView.setImageResource(R.drawable.img_tutorial_tab_bar)
            requireView().findViewById<TextView>(R.id.title).text = getString(R.string.tutorial_page_fragment_text_23)
            requireView().findViewById<TextView>(R.id.description).text = getString(R.string.tutorial_page_fragment_text_9)
            requireView().findViewById<TextView>(R.id.note).text = null
        } else if (position == 10) {
            val imageView: ImageView = requireView().findViewById<ImageView>(R.id.image_view)
            imageView.setImageResource(R.drawable.img_tutorial_enjoy_now)
            requireView().findViewById<TextView>(R.id.title).text = getString(R.string.tutorial_page_fragment_text_15)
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
