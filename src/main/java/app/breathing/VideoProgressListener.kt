/*
 * Shows the find-baby Lottie view only when video progress is exactly 1.0; any other value, such
 * as 0.99, makes it invisible.
 */
package app.breathing

import android.content.Context
import android.view.View
import com.airbnb.lottie.LottieAnimationView
import com.teltavio.lollipop.R
import com.teltavio.lollipop.cameraview.CameraActivity
import com.teltavio.lollipop.widget.VideoLayout

class VideoProgressListener(val context: Context): VideoLayout.OnProgressChangedListener {
    override fun onProgressChanged(progress: Float) {
        // The context must be a CameraActivity whose layout holds find_baby_lottie, or a cast
        // throws.
        val findViewById = (context as CameraActivity).findViewById<View>(R.id.find_baby_lottie) as LottieAnimationView
        if (progress == 1.0f) {
            findViewById.visibility = View.VISIBLE
        } else {
            findViewById.visibility = View.INVISIBLE
        }
    }
}
