package app.history.ui

import com.teltavio.lollipop.sensorhistory.SensorHistoryFragment

/**
 * Landscape page of the sensor history (DataHistoryActivity): the same readings and chart as the
 * portrait page, for the page given in the "ARG_PAGE" argument.
 */
class SensorHistoryChartFragment : SensorHistoryFragment()
