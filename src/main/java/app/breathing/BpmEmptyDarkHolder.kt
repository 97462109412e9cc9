/*
 * Shows a dark-style BPM card with no reading. In portrait it shows the static dark image, removes
 * the Lottie animation from the layout and enables the dark animate button. In landscape it hides
 * all BPM animation views through hideBpmViews. In both orientations the no-value image is shown
 * in place of the value text.
 */
package app.breathing

import android.content.res.Configuration
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.airbnb.lottie.LottieAnimationView
import com.teltavio.lollipop.R
import app.listeners.ClickDispatcher2
import app.breathing.ui.BreathingReport

class BpmEmptyDarkHolder(itemView: View, bpmData: BreathingReport) : BpmBaseHolder(itemView) {
    override fun showCardViews() {

        super.showCardViews()

        if (itemView.resources.configuration.orientation != Configuration.ORIENTATION_LANDSCAPE) {
            itemView.findViewById<View>(R.id.bpm_no_animation_dark).visibility = View.VISIBLE
            // GONE here, unlike the INVISIBLE used by the holders with a reading, so the animation
            // takes no space at all.
            itemView.findViewById<LottieAnimationView>(R.id.bpm_animation).visibility = View.GONE
            itemView.findViewById<ImageView>(R.id.bpm_animate_btn_dark).run {
                visibility = View.VISIBLE
                setOnClickListener(null)
                setOnClickListener(ClickDispatcher2(this@BpmEmptyDarkHolder, 8))
            }
            itemView.findViewById<ImageView>(R.id.bpm_animate_btn_light_no_value).visibility = View.INVISIBLE
            itemView.findViewById<ImageView>(R.id.bpm_animate_btn_light).visibility = View.INVISIBLE

        } else {
            hideBpmViews()
        }
        itemView.findViewById<ImageView>(R.id.bpm_no_value).visibility = View.VISIBLE
        itemView.findViewById<TextView>(R.id.bpm_value).visibility = View.INVISIBLE
    }
}
