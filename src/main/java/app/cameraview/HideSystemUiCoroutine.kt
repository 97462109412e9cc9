/*
 * Puts the camera activity's window into sticky immersive full screen, hiding the status and
 * navigation bars and laying content out behind them.
 */
package app.cameraview

import android.view.View
import com.teltavio.lollipop.cameraview.CameraActivity

suspend fun hideSystemUiCoroutine(activity: CameraActivity) {
    activity.apply {
        window.decorView.apply {
            // The OR keeps every visibility flag already set on the decor view and only adds these
            // six.
            systemUiVisibility = systemUiVisibility or
                    (View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                            or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            or View.SYSTEM_UI_FLAG_FULLSCREEN)
        }
    }
}
