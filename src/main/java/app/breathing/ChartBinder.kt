/*
 * Fills the BarChart in a breathing list item with one bar per breathing report, using each
 * report's bpm value as the bar height. setupChart first reloads entries from the holder's view
 * model repository, then builds the data set. It then fixes both axes, hides the legend and
 * description, and clears touch handling before redrawing. The binder itself is passed to
 * TimeAxisFormatter, which labels the x axis.
 */
package app.breathing

import app.breathing.ui.BreathingReport
import app.breathing.ui.BreathingViewHolder
import com.teltavio.lollipop.R
import com.github.mikephil.charting.charts.BarChart
import com.github.mikephil.charting.components.Description
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.listener.ChartTouchListener

class ChartBinder(val holder: BreathingViewHolder) {

    private val itemView = holder.itemView
    /**
     * Overwritten by computeTimeRange on every setupChart call, so a list assigned from outside
     * does not survive that call.
     */
    var entries = ArrayList<BreathingReport>()

    fun setupChart() {
        computeTimeRange()
        val e = ArrayList<BarEntry>()
        // Bar x positions are list indices, not times; the third report sits at x = 2.
        for ((i, x) in entries.withIndex()) {
            e.add(i, BarEntry(i.toFloat(), x.bpmValue.toFloat()))
        }

        val dataSet = BarDataSet(e, null)
        dataSet.color = itemView.resources.getColor(R.color.blue2)
        val barData = BarData(dataSet)
        barData.barWidth = 0.6f
        val chart = itemView.findViewById<BarChart>(R.id.chart)
        chart.data = barData
        barData.setDrawValues(false)

        // disable description text
        val description = Description()
        description.text = ""
        chart.description = description
        chart.setFitBars(true)

        // x axis at the bottom
        val xAxis = chart.xAxis
        // With the fixed range of -1 to 10, only bars at indices 0 to 10 lie inside the axis. The
        // -1 start keeps half of the 0.6-wide first bar from being cut off.
        xAxis.axisMaximum = 10f
        xAxis.axisMinimum = -1f
        xAxis.setDrawGridLines(false)
        xAxis.position = XAxis.XAxisPosition.BOTTOM
        xAxis.setDrawAxisLine(true)
        xAxis.valueFormatter = TimeAxisFormatter(this)

        // left y axis from 0 to 60 in steps of 10
        val yAxis_Left = chart.axisLeft
        yAxis_Left.setDrawGridLines(false)
        yAxis_Left.axisMaximum = 60f
        yAxis_Left.axisMinimum = 0f
        yAxis_Left.isGranularityEnabled = true
        yAxis_Left.granularity = 10f
        yAxis_Left.valueFormatter = IndexAxisFormatter()

        // disable right y axis
        val yAxis_Right = chart.axisRight
        yAxis_Right.setDrawGridLines(false)
        yAxis_Right.isEnabled = false

        // disable legend
        val legend = chart.legend
        legend.isEnabled = false

        // disable interaction
        chart.setOnTouchListener(null as ChartTouchListener<*>?)
        chart.invalidate()
    }

    /**
     * This is the only place entries is filled, from the items of cameraAccessRepo on the holder's
     * view model.
     */
    private fun computeTimeRange() {
        entries = holder.viewModel.cameraAccessRepo.items
    }

}
