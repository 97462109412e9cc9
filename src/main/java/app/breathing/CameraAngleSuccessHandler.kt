/*
 * Sends the camera-angle live view to its next screen based on an alignment result. True navigates
 * to the success destination and false opens the align-error dialog destination. Both go through
 * the fragment's navigation controller with no arguments or options.
 */
package app.breathing

import com.teltavio.lollipop.R
import com.teltavio.lollipop.breathing.CameraAngleLiveViewFragment
import androidx.navigation.fragment.NavHostFragment

class CameraAngleSuccessHandler(private val fragment: CameraAngleLiveViewFragment) :
    Function1<Boolean, Unit> {
    override fun invoke(isSuccessful: Boolean) {
        if (isSuccessful) {
            NavHostFragment.findNavController(fragment).navigate(R.id.action_cameraAngleLiveView_to_cameraAngleSuccess,
                null,
                null)
        } else {
            NavHostFragment.findNavController(fragment).navigate(R.id.action_cameraAngleLiveView_to_errorAlignDialog,
                null,
                null)
        }
    }
}
