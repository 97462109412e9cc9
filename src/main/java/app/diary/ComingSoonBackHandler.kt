/*
 * A back-press handler for the coming-soon page: it ignores the callback it is given and navigates
 * up one level in the fragment's navigation graph.
 */
package app.diary

import androidx.activity.OnBackPressedCallback
import androidx.navigation.fragment.findNavController
import com.teltavio.lollipop.ui.fragment.familycompanion.ComingSoonFragment

class ComingSoonBackHandler(private val fragment: ComingSoonFragment) : Function1<OnBackPressedCallback, Unit> {
    override fun invoke(callback: OnBackPressedCallback) {
        fragment.findNavController().navigateUp()
    }
}
