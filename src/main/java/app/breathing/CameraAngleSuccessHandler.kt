package app.breathing

import com.teltavio.lollipop.R
import com.teltavio.lollipop.breathing.CameraAngleLiveViewFragment

class CameraAngleSuccessHandler(private val fragment: CameraAngleLiveViewFragment) :
    Function1<Boolean, Unit> {
    /**
     * Passing goes to the success screen. Failing goes to the alignment error dialog.
     */
    override fun invoke(isSuccessful: Boolean) {
        if (isSuccessful) {
            com.bumptech.glide.g_2.z(fragment).l(R.id.action_cameraAngleLiveView_to_cameraAngleSuccess,
                null,
                null)
        } else {
            com.bumptech.glide.g_2.z(fragment).l(R.id.action_cameraAngleLiveView_to_errorAlignDialog,
                null,
                null)
        }
    }
}
