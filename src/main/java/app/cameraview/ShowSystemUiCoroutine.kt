/*
 * Brings back the status and navigation bars by clearing the same six immersive flags that
 * hideSystemUiCoroutine sets on the camera activity's window.
 */
package app.cameraview

import android.view.View
import com.teltavio.lollipop.cameraview.CameraActivity

suspend fun showSystemUiCoroutine(activity: CameraActivity) {
    activity.apply {
        window.decorView.apply {
            // ANDing with the inverted mask clears only these six flags and leaves every other
            // visibility bit as it was.
            systemUiVisibility = systemUiVisibility and
                    (View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                            or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            or View.SYSTEM_UI_FLAG_FULLSCREEN).inv()
        }
    }
}
