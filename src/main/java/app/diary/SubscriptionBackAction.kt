package app.diary

import com.teltavio.lollipop.ui.fragment.familycompanion.DiarySubscriptionFragment

internal class SubscriptionBackAction(
    private val fragment: DiarySubscriptionFragment,
) : () -> Unit {
    /**
     * Plain action form of the subscription back handling, which also navigates up.
     */
    override fun invoke() {
        com.bumptech.glide.g_2.z(this.fragment).navigateUp()
    }
}
