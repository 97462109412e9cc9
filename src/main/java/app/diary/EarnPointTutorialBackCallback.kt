package app.diary

import androidx.activity.OnBackPressedCallback
import com.teltavio.lollipop.ui.fragment.familycompanion.AiDiaryEarnPointTutorialFragment

internal class EarnPointTutorialBackCallback(
    private val fragment: AiDiaryEarnPointTutorialFragment,
) : (OnBackPressedCallback) -> Unit {
    /**
     * Back press leaves the earn-point tutorial through navigateUp instead of the default
     * handling.
     */
    override fun invoke(callback: OnBackPressedCallback) {
        com.bumptech.glide.g_2.z(this.fragment).navigateUp()
    }
}
