/*
 * Shows a light-style BPM card with no reading. In portrait it shows the static light image,
 * removes the Lottie animation from the layout, hides the dark button and makes the light no-value
 * button the visible, clickable one. Landscape hides all BPM animation views. In both orientations
 * the no-value image is shown in place of the value text.
 */
package app.breathing

import android.content.res.Configuration
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.airbnb.lottie.LottieAnimationView
import com.teltavio.lollipop.R
import app.listeners.ClickDispatcher
import app.breathing.ui.BreathingReport

class BpmEmptyLightHolder(itemView: View, bpmData: BreathingReport) : BpmBaseHolder(itemView) {

    override fun showCardViews() {
        super.showCardViews()

        if (itemView.resources.configuration.orientation != Configuration.ORIENTATION_LANDSCAPE) {
            itemView.findViewById<View>(R.id.bpm_no_animation_light).visibility = View.VISIBLE
            itemView.findViewById<LottieAnimationView>(R.id.bpm_animation).visibility = View.GONE

            itemView.findViewById<ImageView>(R.id.bpm_animate_btn_dark).visibility = View.INVISIBLE
            itemView.findViewById<ImageView>(R.id.bpm_animate_btn_light_no_value).run {
                visibility = View.VISIBLE
                setOnClickListener(ClickDispatcher(this@BpmEmptyLightHolder, 7))
            }
            // The animated light button stays INVISIBLE, yet it gets the same listener with 7 as
            // the no-value button.
            itemView.findViewById<ImageView>(R.id.bpm_animate_btn_light).run {
                visibility = View.INVISIBLE
                setOnClickListener(null)
                setOnClickListener(ClickDispatcher(this@BpmEmptyLightHolder, 7))
            }

        } else {
            hideBpmViews()
        }

        itemView.findViewById<ImageView>(R.id.bpm_no_value).visibility = View.VISIBLE
        itemView.findViewById<TextView>(R.id.bpm_value).visibility = View.INVISIBLE

    }
}
