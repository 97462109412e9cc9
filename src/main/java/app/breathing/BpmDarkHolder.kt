/*
 * Shows a dark-style BPM card that has a reading. After the shared cards are shown, portrait mode
 * swaps the static dark image for the Lottie animation and enables the dark animate button.
 * Landscape hides all BPM animation views instead. In both orientations the no-value image is
 * hidden and the reading is shown, so a bpmValue of 72 displays "72 BPM".
 */
package app.breathing

import android.content.res.Configuration
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.teltavio.lollipop.R
import app.listeners.ViewClickDispatcher
import app.breathing.ui.BreathingReport

class BpmDarkHolder(itemView: View, val bpmData: BreathingReport) : BpmBaseHolder(itemView) {
    override fun showCardViews() {

        super.showCardViews()

        if (itemView.resources.configuration.orientation != Configuration.ORIENTATION_LANDSCAPE) {
            // INVISIBLE, unlike GONE, keeps this image's layout space.
            itemView.findViewById<View>(R.id.bpm_no_animation_dark).visibility = View.INVISIBLE
            itemView.findViewById<View>(R.id.bpm_animation).visibility = View.VISIBLE
            itemView.findViewById<ImageView>(R.id.bpm_animate_btn_dark).run {
                visibility = View.VISIBLE
                setOnClickListener(null)
                setOnClickListener(ViewClickDispatcher(this@BpmDarkHolder, 6))
            }
            itemView.findViewById<ImageView>(R.id.bpm_animate_btn_light_no_value).visibility = View.INVISIBLE
            itemView.findViewById<ImageView>(R.id.bpm_animate_btn_light).visibility = View.INVISIBLE

        } else {
            hideBpmViews()
        }

        itemView.findViewById<ImageView>(R.id.bpm_no_value).visibility = View.INVISIBLE
        itemView.findViewById<TextView>(R.id.bpm_value).run {
            visibility = View.VISIBLE
            text = "${bpmData.bpmValue} BPM"
        }
    }
}
