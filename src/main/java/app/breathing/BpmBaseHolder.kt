/*
 * Holds the view logic shared by the BPM card holder variants. showCardViews reveals the history
 * and sleep-log cards, and each variant extends it. hideBpmViews hides every animation image,
 * every animate button and the source switch. openBpmAnimation launches the BPM animation screen.
 * Every lookup casts a findViewById result, so the item layout must contain each of these ids with
 * a matching view type, or the cast throws.
 */
package app.breathing

import android.content.Intent
import android.view.View
import android.widget.ImageView
import androidx.appcompat.widget.SwitchCompat
import androidx.cardview.widget.CardView
import com.airbnb.lottie.LottieAnimationView
import com.teltavio.lollipop.R
import com.teltavio.lollipop.breathing.BPMAnimationActivity

abstract class BpmBaseHolder(val itemView: View) {
    open fun showCardViews() {
        val cardView = itemView.findViewById<View>(R.id.history_view) as CardView
        val sleepCardView = itemView.findViewById<View>(R.id.sleep_log_view) as CardView

        cardView.visibility = View.VISIBLE
        sleepCardView.visibility = View.VISIBLE
    }
    /**
     * GONE rather than INVISIBLE, so the hidden views take no layout space; the variants call this
     * in landscape.
     */
    fun hideBpmViews() {
        val lightAnimation = itemView.findViewById<View>(R.id.bpm_no_animation_light) as ImageView
        val darkAnimation = itemView.findViewById<View>(R.id.bpm_no_animation_dark) as ImageView
        val fullAnimation = itemView.findViewById<LottieAnimationView>(R.id.bpm_animation)
        val darkBtn = itemView.findViewById<View>(R.id.bpm_animate_btn_dark) as ImageView
        val lightBtn = itemView.findViewById<View>(R.id.bpm_animate_btn_light_no_value) as ImageView
        val lightAnimatedBtn = itemView.findViewById<View>(R.id.bpm_animate_btn_light) as ImageView
        val sourceSwitch = itemView.findViewById<View>(R.id.switch_btn) as SwitchCompat

        lightAnimation.visibility = View.GONE
        darkAnimation.visibility = View.GONE
        fullAnimation.visibility = View.GONE
        darkBtn.visibility = View.GONE
        lightBtn.visibility = View.GONE
        lightAnimatedBtn.visibility = View.GONE
        sourceSwitch.visibility = View.GONE
    }
    /**
     * The reading travels as the "bpm_value" Int extra of an explicit intent started from the item
     * view's context.
     */
    fun openBpmAnimation(value: Int) {
        val viewContext = itemView.context
        val activityIntent = Intent(viewContext, BPMAnimationActivity::class.java)
        activityIntent.putExtra("bpm_value", value)
        viewContext.startActivity(activityIntent)
    }
}
