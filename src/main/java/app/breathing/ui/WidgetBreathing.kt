/*
 * Holds the breathing reports passed to refreshWidget.
 */
package app.breathing.ui

data class WidgetBreathing(
    var reports: ArrayList<BreathingReport> = ArrayList()
) {

    override fun toString(): String {
        return "WidgetBreathing(reports=$reports)"
    }
}
