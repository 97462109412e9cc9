/*
 * Shows the failed-search screen of the find-baby flow and restarts the search from it.
 * onStopBreathing draws the failure layout with only the title, message and action button showing.
 * onStartBreathing swaps the activity's mediator to a fresh loading state and lets that state draw
 * itself. It then launches the timer continuation in the view model's scope.
 */
package app.breathing

import android.view.View
import androidx.lifecycle.viewModelScope
import app.listeners.ViewClickDispatcher
import com.teltavio.lollipop.R
import com.teltavio.lollipop.breathing.FindBabyActivity
import kotlinx.coroutines.launch

class BabyNotFoundState: FindBabyAnimation() {
    override fun onStartBreathing(activity: FindBabyActivity) {
        // The current state is replaced first, so the non-null assertion on the next line reads
        // the new loading state.
        activity.mediator.current = FindBabyLoadingState()
        activity.mediator.current!!.onStopBreathing(activity)
        val vm = activity.viewModel
        vm.viewModelScope.launch { StartTimerContinuation(vm).invoke() }
    }

    override fun onStopBreathing(activity: FindBabyActivity) {
        setupAnimation(activity)
        // Entries are read back by index below, so their order must match the casts: title, three
        // visibilities, message text, then button visibility.
        val uiState = listOf(
            activity.getString(R.string.find_baby_failed),
            View.INVISIBLE, View.INVISIBLE, View.INVISIBLE,
            activity.getString(R.string.retry),
            View.VISIBLE
        )
        val binding = activity.binding
        binding.titleView.text = uiState[0] as String
        binding.firstLineView.visibility = uiState[1] as Int
        binding.secondLineView.visibility = uiState[2] as Int
        binding.progressView.visibility = uiState[3] as Int
        binding.messageView.text = uiState[4] as String
        binding.actionButton.visibility = uiState[5] as Int
        // Each call installs a new listener, which replaces any listener the button already had.
        binding.actionButton.setOnClickListener(ViewClickDispatcher(activity, 7))
    }

    override fun getAnimationFileName(): String {
        return "baby_not_found.json"
    }

}
