/*
 * Lets a dynamic animation drive the width of the indicator's u: reads return its layout width,
 * and writes store the rounded-down width and request a layout so the change is drawn.
 */
package app.indicator

import android.view.View
import androidx.dynamicanimation.animation.FloatPropertyCompat
import com.tbuonomo.viewpagerdotsindicator.WormDotsIndicator

class WormWidthProperty(private val indicator: WormDotsIndicator) : FloatPropertyCompat<View>("DotsWidth") {
    override fun getValue(`object`: View): Float {
        val currentView = indicator.u!!
        return currentView.layoutParams.width.toFloat()
    }

    override fun setValue(`object`: View, value: Float) {
        val currentView = indicator.u!!

        currentView.layoutParams.width = value.toInt()
        indicator.u!!.requestLayout()
    }
}
