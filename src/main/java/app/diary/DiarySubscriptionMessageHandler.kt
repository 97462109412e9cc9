/*
 * Hides the subscription page's progress indicator, then shows an event message in the page's
 * message dialog with the flag set to true.
 */
package app.diary

import com.teltavio.lollipop.ui.fragment.familycompanion.DiarySubscriptionFragment

class DiarySubscriptionMessageHandler(private val fragment: DiarySubscriptionFragment) : Function1<String, Unit> {
    override fun invoke(eventMessage: String) {
        fragment.hideProgress()
        fragment.showMessageDialog(eventMessage, true)
    }
}
