/*
 * Loading state of the find-baby flow. onStopBreathing draws the waiting screen with both
 * instruction lines and the progress view showing and the action button hidden. onStartBreathing
 * restarts breath detection for the activity's camera. Both callbacks are final, so subclasses
 * change only the first-line message and the animation hooks.
 */
package app.breathing

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.View
import com.teltavio.lollipop.R
import com.teltavio.lollipop.breathing.FindBabyActivity
import messaging.MessagingManager

open class FindBabyLoadingState: FindBabyAnimation() {
    final override fun onStartBreathing(activity: FindBabyActivity) {
        val ctx: Context = activity.applicationContext
        val cameraId = activity.cameraId
        MessagingManager.get(ctx).sendBreathDetectionSwitch(cameraId, false)
        // Detection is switched off now and on again one second later on the main looper. The
        // posted lambda captures only the application context and the camera id.
        Handler(Looper.getMainLooper()).postDelayed({ MessagingManager.get(ctx).sendBreathDetectionSwitch(cameraId, true) }, 1000L)
    }

    final override fun onStopBreathing(activity: FindBabyActivity) {
        setupAnimation(activity)
        // Read by index below in this order: title, first line visibility and text, second line
        // visibility and text, progress visibility, message, button visibility.
        val uiState = listOf(
            activity.getString(R.string.find_baby_waiting_title),
            View.VISIBLE, activity.getString(getMessageResId()),
            View.VISIBLE, activity.getString(R.string.before_you_begin),
            View.VISIBLE, activity.getString(R.string.detecting_baby),
            View.INVISIBLE
        )
        val binding = activity.binding
        binding.titleView.text = uiState[0] as String
        binding.firstLineView.visibility = uiState[1] as Int
        binding.firstLineView.text = uiState[2] as String
        binding.secondLineView.visibility = uiState[3] as Int
        binding.secondLineView.text = uiState[4] as String
        binding.progressView.visibility = uiState[5] as Int
        binding.messageView.text = uiState[6] as String
        binding.actionButton.visibility = uiState[7] as Int
    }

    override fun getAnimationFileName(): String {
        return "find_baby_loading.json"
    }

    open fun getMessageResId(): Int{
        return R.string.find_baby_first_try
    }
}
