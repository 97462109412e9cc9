/*
 * Labels a chart axis with the rounded index of each value and leaves the label blank at zero. For
 * example, 2.6 rounds to 3 and prints "3", while -0.4 rounds to 0 and prints nothing.
 */
package app.breathing

import com.github.mikephil.charting.components.AxisBase
import com.github.mikephil.charting.formatter.ValueFormatter
import kotlin.math.roundToInt

internal class IndexAxisFormatter : ValueFormatter() {
    override fun getAxisLabel(value: Float, axis: AxisBase): String {
        // Get the number based on passed float
        (value.roundToInt()).let {
            return when (it) {
                0 -> ""
                else -> it.toString()
            }
        }
    }
}
