/*
 * Brings back the system bars by clearing immersive, fullscreen and hide-navigation flags on the
 * activity's decor view.
 */
package app.seltavio.listeners

import android.view.View
import com.teltavio.lollipop.seltavio.SeltaVioActivity

class SystemUiHider(
    private val activity: SeltaVioActivity
) {

    fun showSystemUi() {
        activity.window.decorView.apply {
            // Masks off these six bits only; other visibility flags stay as set.
            systemUiVisibility = systemUiVisibility and View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY.inv()
                .and(View.SYSTEM_UI_FLAG_LAYOUT_STABLE.inv())
                .and(View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION.inv())
                .and(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN.inv())
                .and(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION.inv())
                .and(View.SYSTEM_UI_FLAG_FULLSCREEN.inv())
        }
    }

}
