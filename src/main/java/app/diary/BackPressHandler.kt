/*
 * Handles a back press by moving the creation fragment's navigation up one destination.
 */
package app.diary

import androidx.activity.OnBackPressedCallback
import com.teltavio.lollipop.ui.fragment.familycompanion.AiDiaryCreationFragment
import androidx.navigation.fragment.NavHostFragment

class BackPressHandler(private val fragment: AiDiaryCreationFragment) : (OnBackPressedCallback) -> Unit {
    /**
     * The passed callback is not used; only the fragment decides where navigation goes.
     */
    override fun invoke(callback: OnBackPressedCallback) {
        NavHostFragment.findNavController(fragment).navigateUp()
    }
}
