/*
 * Acts as a function that returns ChartManager.getInstance() every time it is invoked.
 */
package com.teltavio.lollipop.dashboard

import com.teltavio.lollipop.chart.ChartManager

internal object ChartProvider : () -> ChartManager {
    override fun invoke(): ChartManager = ChartManager.getInstance()
}
