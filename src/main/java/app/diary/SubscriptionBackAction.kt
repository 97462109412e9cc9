/*
 * No-argument action that navigates up one step from the subscription fragment, for places that
 * expect a plain function.
 */
package app.diary

import com.teltavio.lollipop.ui.fragment.familycompanion.DiarySubscriptionFragment
import androidx.navigation.fragment.NavHostFragment

internal class SubscriptionBackAction(
    private val fragment: DiarySubscriptionFragment,
) : () -> Unit {
    override fun invoke() {
        NavHostFragment.findNavController(this.fragment).navigateUp()
    }
}
