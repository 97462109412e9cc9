/*
 * Back-press handler for DiaryFragment that ignores the callback it receives and navigates along
 * the action to the inspiring phrase fragment instead of popping the back stack.
 */
package app.diary

import androidx.activity.OnBackPressedCallback
import androidx.navigation.fragment.findNavController
import com.teltavio.lollipop.R
import com.teltavio.lollipop.ui.fragment.familycompanion.DiaryFragment

class DiaryBackPressCallback(private val fragment: DiaryFragment) : (OnBackPressedCallback) -> Unit {
    override fun invoke(callback: OnBackPressedCallback) {
        fragment.findNavController().navigate(R.id.action_diaryFragment_to_inspiringPhraseFragment)
    }
}
