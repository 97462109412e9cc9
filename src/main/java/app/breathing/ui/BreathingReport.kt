/*
 * Bundles one breathing reading: state, bpm, chest position and timestamp.
 */
package app.breathing.ui

data class BreathingReport(
    val state: String,
    val bpmValue: Int,
    val center: ArrayList<Int>,
    val timestamp: Long
)
