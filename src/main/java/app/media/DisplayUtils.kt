/*
 * Gives pixel sizes for layout: the theme's action bar height with a resource fallback, and the
 * window size without system bars, measured by the API the device supports.
 */
package app.media

import com.teltavio.lollipop.R
import android.content.Context
import android.graphics.Insets
import android.graphics.Point
import android.os.Build
import android.util.DisplayMetrics
import android.view.WindowInsets
import android.view.WindowManager
import android.view.WindowMetrics

object DisplayUtils {

    fun getActionBarHeight(context: Context): Int {
        val height = context.resources.getDimension(R.dimen.Default_Navigation_Bar_MinHeight).toInt()
        val attr = intArrayOf(android.R.attr.actionBarSize)
        val typedArray = context.obtainStyledAttributes(attr)
        // The -1 default marks a theme attribute that did not resolve, which selects the dimen
        // resource read above.
        val actionBarHeight = typedArray.getDimensionPixelSize(0, -1)
        typedArray.recycle()
        return if (actionBarHeight != -1) actionBarHeight else height
    }

    @Suppress("DEPRECATION")
    fun getScreenSize(wm: WindowManager): Point {
        val point: Point
        // On API 30 and later the result is the window bounds minus the system bar insets, counted
        // even while the bars are hidden; for example, bounds of 1080 by 2400 with insets of 80 at
        // the top and 126 at the bottom give 1080 by 2194.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            val metrics: WindowMetrics = wm.currentWindowMetrics
            val insets: Insets = metrics.windowInsets
                    .getInsetsIgnoringVisibility(WindowInsets.Type.systemBars())

            point = Point().apply {
                x = metrics.bounds.width() - insets.left - insets.right
                y = metrics.bounds.height() - insets.top - insets.bottom
            }
        } else {
            val metrics = DisplayMetrics()
            wm.defaultDisplay.getMetrics(metrics)
            point = Point().apply {
                x = metrics.widthPixels
                y = metrics.heightPixels
            }
        }

        return point
    }

}
