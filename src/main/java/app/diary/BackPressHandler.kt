package app.diary

import androidx.activity.OnBackPressedCallback
import com.teltavio.lollipop.ui.fragment.familycompanion.AiDiaryCreationFragment

class BackPressHandler(private val fragment: AiDiaryCreationFragment) : (OnBackPressedCallback) -> Unit {
    /**
     * The back callback passed in is not used here.
     */
    override fun invoke(callback: OnBackPressedCallback) {
        com.bumptech.glide.g_2.z(fragment).n()
    }
}
