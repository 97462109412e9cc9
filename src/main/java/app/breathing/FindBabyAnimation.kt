package app.breathing

import com.airbnb.lottie.LottieAnimationView
import com.teltavio.lollipop.R
import com.teltavio.lollipop.breathing.FindBabyActivity

/**
 * Base for the find-baby animation states. Subclasses supply the animation file and the reactions
 * when breathing starts or stops.
 */
abstract class FindBabyAnimation {
    fun setupAnimation(activity: FindBabyActivity) {
        val animationView = activity.findViewById<LottieAnimationView>(R.id.animation_view)
        animationView.setAnimation(animationFileName)
        animationView.u.C(-1)
        animationView.f()
        // the value is read but not used
        animationView.adjustViewBounds
    }

    abstract val animationFileName: String

    abstract fun onStartBreathing(activity: FindBabyActivity)

    abstract fun onStopBreathing(activity: FindBabyActivity)
}
