/*
 * Success state of the find-baby flow, holding the JSON that was found. onStopBreathing shows the
 * found screen at 100%, stops the view model's progress timer and hides the app bar's left icon.
 * onStartBreathing returns the JSON as a string extra named "json" with RESULT_OK and then
 * finishes the activity.
 */
package app.breathing

import android.app.Activity
import android.content.Intent
import android.view.View
import app.camera.dialog.ActionBarController
import com.teltavio.lollipop.R
import com.teltavio.lollipop.breathing.FindBabyActivity
import org.json.JSONObject

class FoundBabyState(val json: JSONObject): FindBabyAnimation() {
    override fun onStartBreathing(activity: FindBabyActivity) {
        val data = Intent()
        data.putExtra("json", json.toString())
        activity.setResult(Activity.RESULT_OK, data)
        activity.finish()
    }

    override fun onStopBreathing(activity: FindBabyActivity) {
        setupAnimation(activity)
        val uiState = listOf(
            activity.getString(R.string.find_baby_found_title),
            View.INVISIBLE, View.GONE,
            View.VISIBLE, "100%", activity.getString(R.string.find_baby_found_dialog_title)
        )
        val binding = activity.binding
        binding.titleView.text = uiState[0] as String
        binding.firstLineView.visibility = uiState[1] as Int
        binding.secondLineView.visibility = uiState[2] as Int
        binding.progressView.visibility = uiState[3] as Int
        binding.progressView.text = uiState[4] as String
        binding.messageView.text = uiState[5] as String
        // The timerStopped flag limits the cancel to one run, even when this state is drawn more
        // than once.
        activity.viewModel.apply {
            if (!timerStopped) {
                timer?.cancel()
                timerStopped = true
            }
        }
        ActionBarController(activity, activity.findViewById(R.id.appbar_layout)).hideLeftIcon()
    }

    override fun getAnimationFileName(): String {
        return "found_baby.json"
    }
}
