package app.media

import android.view.Window
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsControllerCompat

/**
 * Window helpers for pages that draw under the status and navigation bars.
 */
object EdgeToEdgeWindow {

    /** Lets the content draw behind the system bars. */
    @JvmStatic
    fun enable(window: Window) = setEdgeToEdge(window, true)

    @JvmStatic
    fun apply(window: Window) = setEdgeToEdge(window, true)

    @JvmStatic
    fun setUpSystemBars(window: Window) = setEdgeToEdge(window, true)

    /** true: content goes under the bars; false: the bars keep their own space. */
    @JvmStatic
    fun setEdgeToEdge(window: Window, edgeToEdge: Boolean) =
        WindowCompat.setDecorFitsSystemWindows(window, !edgeToEdge)

    @JvmStatic
    fun configure(window: Window, edgeToEdge: Boolean) = setEdgeToEdge(window, edgeToEdge)

    /** Dark bar icons over a light page. */
    @JvmStatic
    fun applyDayMode(window: Window) = setLightBars(window, true)

    /** Light bar icons over a dark page. */
    @JvmStatic
    fun applyNightMode(window: Window) = setLightBars(window, false)

    @JvmStatic
    fun setBarColor(window: Window, color: Int) {
        window.statusBarColor = color
        window.navigationBarColor = color
    }

    private fun setLightBars(window: Window, light: Boolean) {
        WindowInsetsControllerCompat(window, window.decorView).apply {
            isAppearanceLightStatusBars = light
            isAppearanceLightNavigationBars = light
        }
    }
}
