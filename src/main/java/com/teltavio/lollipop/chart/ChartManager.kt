package com.teltavio.lollipop.chart

/**
 * The app's one chart manager, handed out by getInstance().
 */
class ChartManager private constructor() {

    companion object {
        private val instance = ChartManager()

        @JvmStatic
        fun getInstance(): ChartManager = instance
    }
}
