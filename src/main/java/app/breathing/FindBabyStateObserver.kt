package app.breathing

import com.teltavio.lollipop.breathing.FindBabyActivity

class FindBabyStateObserver(private val activity: FindBabyActivity): Function1<FindBabyAnimation, Unit> {
    override fun invoke(state: FindBabyAnimation) {

        // Store the new state on the activity's holder, then let the state act on the activity
        activity.mediator.current = state

        // Runs after the store, so the state acts on an activity already holding it.
        state.onStopBreathing(activity)
    }
}
