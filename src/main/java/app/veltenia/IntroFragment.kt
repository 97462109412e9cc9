/*
 * Shows one page of the sleep log intro. It first sizes the image to the larger of two brief
 * drawables, then the "position" argument set by newInstance picks an animated GIF or a drawable,
 * plus the page texts. The view getters call requireView, so they work only while the view exists.
 */
package app.veltenia

import android.os.Bundle
import android.view.View
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import app.camera.dialog.AppRequestManager
import com.teltavio.lollipop.R
import com.bumptech.glide.Glide
import android.widget.ImageView
import android.widget.TextView
import androidx.core.os.bundleOf

/** Sleep log intro page; the "position" argument selects the image and texts shown. */
class IntroFragment : Fragment(R.layout.fragment_veltenia_intro) {
    /**
     * Each access runs a fresh findViewById and throws if there is no view.
     */
    private val intro_image_brief get() = requireView().findViewById<ImageView>(R.id.intro_image_brief)
    private val intro_text_title get() = requireView().findViewById<TextView>(R.id.intro_text_title)
    private val intro_text_subtitle get() = requireView().findViewById<TextView>(R.id.intro_text_subtitle)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Size the image view to fit the larger of the two brief drawables.
        context?.run {
            val graphic0 = ContextCompat.getDrawable(this, R.drawable.intro_brief0)
            val graphic1 = ContextCompat.getDrawable(this, R.drawable.intro_brief1)

            val dimension = intro_image_brief
            val layoutParams = dimension.layoutParams
            with (layoutParams) {
                width = maxOf(graphic0?.intrinsicWidth ?: 0, graphic1?.intrinsicWidth ?: 0)
                height = maxOf(graphic0?.intrinsicHeight ?: 0, graphic1?.intrinsicHeight ?: 0)
            }
            dimension.layoutParams = layoutParams
        }

        // A bundle without the key reads as 0 and shows page 0. With no arguments, or a value
        // outside 0–2, no branch runs and the layout defaults stay.
        when (arguments?.getInt("position")) {
            0 -> {
                with (Glide.with(this) as AppRequestManager) {
                    asGif()
                        .load(R.raw.sleep_log_promotion_android)
                        .into(intro_image_brief)
                }
                intro_text_title.text = getString(R.string.summary_in_texts)
                // Visibility is set in every branch, so the title shows only on page 0.
                intro_text_title.visibility = View.VISIBLE
                intro_text_subtitle.text =
                    getString(R.string.page1_first_veltenia_text)
            }

            1 -> {
                intro_image_brief
                    .setImageResource(R.drawable.intro_brief0)
                intro_text_title.visibility = View.GONE
                intro_text_subtitle.text =
                    getString(R.string.summary_slide_0_1)
            }

            2 -> {
                intro_image_brief
                    .setImageResource(R.drawable.intro_brief1)
                intro_text_title.visibility = View.GONE
                intro_text_subtitle.text =
                    getString(R.string.summary_charts_0_1)
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        /**
         * Arguments let the framework restore the position when it recreates the fragment.
         */
        fun newInstance(position: Int) = IntroFragment().apply { arguments = bundleOf("position" to position) }
    }

}
