/*
 * Back-press handler for SavedPhrasesFragment that navigates up, the same step as the root-view
 * tap in initViewCoroutine2.
 */
package app.diary

import androidx.activity.OnBackPressedCallback
import androidx.navigation.fragment.findNavController
import com.teltavio.lollipop.ui.fragment.familycompanion.SavedPhrasesFragment

class SavedPhrasesBackCallback(private val fragment: SavedPhrasesFragment) : (OnBackPressedCallback) -> Unit {
    override fun invoke(callback: OnBackPressedCallback) {
        fragment.findNavController().navigateUp()
    }
}
