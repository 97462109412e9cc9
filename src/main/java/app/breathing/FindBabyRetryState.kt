/*
 * Retry variant of the loading state: it shows the try-again message, and its empty setupAnimation
 * means drawing this state does no animation setup.
 */
package app.breathing

import com.teltavio.lollipop.R
import com.teltavio.lollipop.breathing.FindBabyActivity

class FindBabyRetryState: FindBabyLoadingState() {
    override fun setupAnimation(activity: FindBabyActivity) {
    }

    override fun getMessageResId(): Int {
        return R.string.find_baby_try_again
    }

    override fun getAnimationFileName(): String {
        return "find_baby_loading.json"
    }
}
