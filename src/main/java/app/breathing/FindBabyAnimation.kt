/*
 * Base for the find-baby screen's animation states. A subclass supplies the Lottie asset name and
 * what to do when breathing starts or stops. The shared setup loads that asset into the activity's
 * animation view and loops it.
 */
package app.breathing

import com.airbnb.lottie.LottieAnimationView
import com.teltavio.lollipop.R
import com.teltavio.lollipop.breathing.FindBabyActivity

abstract class FindBabyAnimation {
    open fun setupAnimation(activity: FindBabyActivity) {
        val animationView = activity.findViewById<LottieAnimationView>(R.id.animation_view)
        animationView.setAnimation(getAnimationFileName())
        // Lottie treats -1 as repeat forever.
        animationView.repeatCount = -1
        animationView.playAnimation()
        // the value is read but not used
        animationView.adjustViewBounds
    }

    abstract fun getAnimationFileName(): String

    abstract fun onStartBreathing(activity: FindBabyActivity)

    abstract fun onStopBreathing(activity: FindBabyActivity)
}
