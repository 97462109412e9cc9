/*
 * Back-press handler for the subscription screen. It ignores the callback it is given and
 * navigates up one step from the fragment.
 */
package app.diary

import androidx.activity.OnBackPressedCallback
import com.teltavio.lollipop.ui.fragment.familycompanion.DiarySubscriptionFragment
import androidx.navigation.fragment.NavHostFragment

internal class SubscriptionBackCallback(
    private val fragment: DiarySubscriptionFragment,
) : (OnBackPressedCallback) -> Unit {
    override fun invoke(callback: OnBackPressedCallback) {
        NavHostFragment.findNavController(this.fragment).navigateUp()
    }
}
