package app.diary

import androidx.activity.OnBackPressedCallback
import com.teltavio.lollipop.ui.fragment.familycompanion.DiarySubscriptionFragment

internal class SubscriptionBackCallback(
    private val fragment: DiarySubscriptionFragment,
) : (OnBackPressedCallback) -> Unit {
    /**
     * Back press on the subscription screen navigates up instead of using the default handling.
     */
    override fun invoke(callback: OnBackPressedCallback) {
        com.bumptech.glide.g_2.z(this.fragment).navigateUp()
    }
}
