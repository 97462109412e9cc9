/*
 * Writes each progress value into the activity's progress text: 42 shows "42 %...", and null shows
 * "null %...".
 */
package app.breathing

import com.teltavio.lollipop.breathing.FindBabyActivity

class ProgressTextUpdater(private val activity: FindBabyActivity): Function1<Int?, Unit> {
    override fun invoke(progress: Int?) {
        activity.binding.progressText.text = "$progress %..."
    }
}
