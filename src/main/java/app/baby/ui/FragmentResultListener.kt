/*
 * Forwards a result bundle from a child screen to the parent under the finished request key,
 * whatever key it arrived with, then navigates up.
 */
package app.baby.ui

import android.os.Bundle
import androidx.fragment.app.setFragmentResult
import androidx.navigation.fragment.findNavController
import com.teltavio.lollipop.ui.fragment.common.MideNixFragment

class FragmentResultListener(val fragment: MideNixFragment) : ((String, Bundle) -> Unit){
    override fun invoke(requestKey: String, bundle: Bundle) {
        fragment.setFragmentResult(
            "MideNixFragment_request_key_finished",
            bundle
        )
        fragment.findNavController().navigateUp()
    }

}
