/*
 * Shows a week of sleep logs as a scrolling list: a summary bar chart, a legend row and one row
 * per day, newest day first. The view model supplies the week anchor todayStart, the day-start
 * offset and the logs. Whenever the logs change, the fragment rebuilds seven VelteNiaDayItem
 * entries and hands them to the inner adapter, which binds each row type. The week arrows move
 * todayStart by seven days, and its observer reloads the data and relabels the date range, while a
 * preference listener turns the day-start setting into the offset that the day windows use.
 */
package com.teltavio.lollipop.veltenia

import android.content.Intent
import android.content.SharedPreferences
import android.content.res.Configuration
import android.net.Uri
import android.os.Bundle
import android.text.format.DateUtils
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.app.BundleCompat
import androidx.core.content.ContextCompat
import androidx.core.content.edit
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.teltavio.lollipop.R
import com.teltavio.lollipop.config.AppConfig
import com.github.mikephil.charting.charts.BarChart
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.BarEntry
import com.google.android.material.appbar.MaterialToolbar
import app.media.AppUtils
import app.media.EdgeToEdgeWindow
import kotlinx.coroutines.launch
import app.veltenia.VelteNiaDayItem
import app.veltenia.VelteNiaViewModel
import app.util.MiscUtils
import java.text.DateFormat
import kotlin.math.max
import kotlin.math.min

/**
 * The layout is inflated by the Fragment constructor's layout id, so onCreateView only has to
 * adjust the theme before delegating.
 */
class SleepListFragment : Fragment(R.layout.fragment_sleep_list), SharedPreferences.OnSharedPreferenceChangeListener {
    val viewModel: VelteNiaViewModel by activityViewModels()
    /**
     * One adapter instance lives as long as the fragment; its item list is cleared and refilled on
     * every log update rather than replaced.
     */
    private val adapter = VelteNiaAdapter(ArrayList())


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The theme is set on the inflater's context before super inflates the layout, so
        // attributes in the layout resolve against Theme_Lollipop.
        inflater.context.setTheme(R.style.Theme_Lollipop)
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Detaches the adapter from the RecyclerView so the view tree is not kept alive through it
        // after the view is destroyed.
        requireView().findViewById<RecyclerView>(R.id.recyclerview_sleep_log).adapter = null
    }

    override fun onSharedPreferenceChanged(preferences: SharedPreferences?, key: String?) {
        if (key == "sleep_log_day_start" && preferences != null) {
            // Converts the setting from hours to milliseconds, with 8 hours as the default: 8 *
            // 3,600,000 = 28,800,000 ms, the same fallback used when building the day windows.
            viewModel.dayStartOffset.postValue(preferences.getInt(key, 8) * 3600_000L)
        }
    }

    override fun onStart() {
        super.onStart()
        // Registration here is paired with unregistration in onStop, so preference changes are
        // only delivered while the fragment is started.
        AppUtils.registerPrefListener(context, this)

        // Open the installation screen while sleep analysis is off, else show the welcome screen once
        lifecycleScope.launch {
            if (!viewModel.isSleepAnalysisEnabled()) {
                findNavController().navigate(R.id.action_sleep_list_to_sleep_installation, null)
            } else {
                val showWelcome = viewModel.preferenceRepository.preferences.getBoolean("sleep_log_show_welcome", true)
                if (showWelcome) {
                    // The flag is written false before navigating, so the welcome screen is shown
                    // at most once even if navigation returns here.
                    viewModel.preferenceRepository.preferences.edit {
                        putBoolean("sleep_log_show_welcome", false)
                    }
                    findNavController().navigate(R.id.action_sleep_list_to_sleep_welcome, null)
                }
            }
        }

    }

    override fun onStop() {
        super.onStop()
        AppUtils.unregisterPrefListener(context, this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Sync Status Bar
        activity?.let { fragmentActivity ->
            val typedValue = TypedValue()
            // Takes the theme's background color so the system bars match the screen, then picks
            // light or dark bar styling from the night-mode bits of uiMode.
            fragmentActivity.theme.resolveAttribute(android.R.attr.colorBackground, typedValue, true)
            EdgeToEdgeWindow.setBarColor(fragmentActivity.window, typedValue.data)
            if ((fragmentActivity.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES) {
                EdgeToEdgeWindow.applyNightMode(fragmentActivity.window)
            } else {
                EdgeToEdgeWindow.applyDayMode(fragmentActivity.window)
            }
        }

        viewModel.isLoading.observe(viewLifecycleOwner) {
            val layoutSwipeRefresh = requireView().findViewById<SwipeRefreshLayout>(R.id.layout_swipe_refresh)
            layoutSwipeRefresh.isRefreshing = it
        }

        // Rebuilds the whole week on each emission: day 0 is todayStart and each later day steps
        // one day earlier, so six steps back covers seven days.
        viewModel.getSleepLogs().observe(viewLifecycleOwner) {
            val allDays = ArrayList<VelteNiaDayItem>()
            val startDay = viewModel.todayStart.value
                ?: MiscUtils.truncateNowToDayLocal()
            for (day in 0 until 7) {
                val dayStartTs = startDay - day * DateUtils.DAY_IN_MILLIS
                // The window end is the day start plus the offset; with the default 8 hours, a day
                // starting at midnight ends at 08:00, and that end timestamp selects the logs for
                // the day.
                val dayEndTs = dayStartTs + (
                        viewModel.dayStartOffset.value ?: 28800000L)
                val sleepLogs = viewModel.getLogsForDay(dayEndTs)
                allDays.add(VelteNiaDayItem(
                    dayStartTs, dayEndTs, sleepLogs))
            }

            // Row order is fixed: chart at position 0, legend at 1, then the seven days;
            // getItemViewType relies on the item classes to pick the matching layout.
            adapter.items.clear()
            adapter.items.add(SummaryBarChart(allDays))
            adapter.items.add(LegendItem())
            adapter.items.addAll(allDays)
            adapter.notifyDataSetChanged()
        }

        viewModel.todayStart.observe(viewLifecycleOwner) {
            viewModel.refresh()
            // The label spans the six days before todayStart up to todayStart itself, matching the
            // seven rows built above.
            val startDay = it - DateUtils.DAY_IN_MILLIS * 6
            val endDay = it
            val textDate = requireView().findViewById<TextView>(R.id.text_date)
            textDate.text = String.format("%s - %s", DateFormat.getDateInstance().format(startDay), DateFormat.getDateInstance().format(endDay))
            val buttonNext = requireView().findViewById<ImageView>(R.id.button_next)
            // The next arrow is dimmed to 0.38 once the shown week reaches initialTime, signalling
            // that there is no later week to show.
            buttonNext.alpha = if (it < viewModel.initialTime) 1.0F else 0.38F
        }

        viewModel.dayStartOffset.observe(viewLifecycleOwner) {
            // A new day-start offset moves every day window, so the logs are fetched again.
            viewModel.refresh()
        }

        val toolbar = requireView().findViewById<MaterialToolbar>(R.id.toolbar)
        toolbar.setNavigationOnClickListener {
            findNavController().popBackStack()
        }
        toolbar.setOnMenuItemClickListener {
            when (it.itemId) {
                R.id.action_how_to_use_sleep_monitoring -> {
                    viewModel.requestSleepAnalysisMainScreen()
                    true
                }
                R.id.action_measure_settings -> {
                    viewModel.requestSleepAnalysisSettingsScreen()
                    true
                }

                R.id.action_sleep_log_settings -> {
                    findNavController().navigate(R.id.action_sleep_list_to_sleep_log_settings, null)
                    true
                }
                R.id.action_installation_guide -> {
                    openInstallationGuide()
                    true
                }
                else -> false
            }
        }

        requireView().findViewById<ImageView>(R.id.button_previous).setOnClickListener {
            // Requires todayStart to already hold a value; the !! throws otherwise.
            viewModel.todayStart.value = viewModel.todayStart.value!! - DateUtils.WEEK_IN_MILLIS
        }
        requireView().findViewById<ImageView>(R.id.button_next).setOnClickListener {
            val newValue = viewModel.todayStart.value!! + DateUtils.WEEK_IN_MILLIS
            // Clamps the forward step so the week anchor never passes initialTime.
            viewModel.todayStart.value = if (newValue > viewModel.initialTime) viewModel.initialTime else newValue
        }

        requireView().findViewById<SwipeRefreshLayout>(R.id.layout_swipe_refresh).setOnRefreshListener {
            viewModel.refresh()
        }

        // Setup list
        requireView().findViewById<RecyclerView>(R.id.recyclerview_sleep_log).adapter = adapter
    }

    fun openInstallationGuide() {
        val url = AppConfig.getInstance().getString("sleep_installation_guide")

        // Custom tabs view intent without a session
        val intent = Intent(Intent.ACTION_VIEW)
        // The session binder key must be present in the extras, even with a null binder, for a
        // browser to treat the view intent as a Custom Tabs request.
        val b = Bundle()
        BundleCompat.putBinder(b, "android.support.customtabs.extra.SESSION", null)
        intent.putExtras(b)
        intent.putExtra("android.support.customtabs.extra.EXTRA_ENABLE_INSTANT_APPS", true)
        intent.data = Uri.parse(url)
        ContextCompat.startActivity(requireContext(), intent, null)
    }

    data class SummaryBarChart(
        val days: List<VelteNiaDayItem>
    )

    class LegendItem

    /**
     * Holds mixed row objects; the view type is chosen by the runtime class of each item, and the
     * numbers must agree with those in onCreateViewHolder.
     */
    inner class VelteNiaAdapter(var items: ArrayList<Any>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun getItemViewType(position: Int): Int {
            return when (items[position]) {
                is SummaryBarChart -> 1
                is LegendItem -> 2
                is VelteNiaDayItem -> DAY_VIEW_TYPE
                else -> ENTRANCE_VIEW_TYPE
            }
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            when (holder) {
                is DayViewHolder -> {
                    val item = (items[position] as VelteNiaDayItem)
                    // Adds up time spent in the two sleep states. Each log counts the gap to the
                    // entry before it in the list, capped at 5 minutes, so gaps are positive only
                    // when the list runs newest first.
                    var totalSleepDuration = 0L
                    for ((index, velteNia) in item.sleepLogs.withIndex()) {
                        if (velteNia.state == "sleep" || velteNia.state == "sleep_out_of_bed") {
                            totalSleepDuration += when (index) {
                                // The first entry has no predecessor, so its gap runs to one day
                                // after dayStart; a one-entry list also takes this branch, because
                                // the when checks index 0 first.
                                0 -> {
                                    min(item.dayStart + DateUtils.DAY_IN_MILLIS - velteNia.timestamp, DateUtils.MINUTE_IN_MILLIS * 5)
                                }
                                item.sleepLogs.size - 1 -> {
                                    // For the last entry, the start is clamped to dayStart, so
                                    // time before the day begins is not counted; for example, a
                                    // log 3 minutes before dayStart with its neighbour 2 minutes
                                    // after adds 2 minutes.
                                    min(item.sleepLogs[index - 1].timestamp - max(velteNia.timestamp, item.dayStart), DateUtils.MINUTE_IN_MILLIS * 5)
                                }
                                else -> {
                                    min(item.sleepLogs[index - 1].timestamp - velteNia.timestamp, DateUtils.MINUTE_IN_MILLIS * 5)
                                }
                            }
                        }
                    }
                    holder.itemView.setOnClickListener {
                        findNavController().navigate(SleepListFragmentDirections.actionSleepListToSleepDetail(item.dayStart), null)
                    }
                    holder.itemView.findViewById<TextView>(R.id.text_date).text = DateFormat.getDateInstance(DateFormat.FULL).format(item.date)
                    // Splits the total into whole hours and leftover minutes; for example,
                    // 7,500,000 ms gives 2 hours and a remainder of 300,000 ms, which is 5
                    // minutes.
                    holder.itemView.findViewById<TextView>(R.id.text_sleep_time).text = String.format(
                        "%s %s %s",
                        getString(R.string.sleep_time),
                        "${totalSleepDuration  / DateUtils.HOUR_IN_MILLIS} ${getString(R.string.hour)}",
                        "${MiscUtils.roundFloat(totalSleepDuration % DateUtils.HOUR_IN_MILLIS / (60f * 1000f))} ${getString(R.string.minute)}"
                    )

                    holder.itemView.findViewById<VelteNiaView>(R.id.graph_view).apply {
                        dayStart = item.dayStart
                        sleepLogs = item.sleepLogs
                        invalidate()
                        // The day's graph opens the sleep videos of that day.
                        setOnClickListener {
                            findNavController().navigate(R.id.action_sleepListFragment_to_sleepVideoFragment,
                                bundleOf("camera_id" to viewModel.cameraId, "from" to item.dayStart))
                        }
                    }

                    holder.itemView.findViewById<ImageView>(R.id.button_report).setOnClickListener {
                        findNavController().navigate(SleepListFragmentDirections.actionSleepListToSleepDetail(item.dayStart), null)
                    }
                }
                is SummaryChartViewHolder -> {
                    val item = (items[position] as SummaryBarChart)

                    val entries = ArrayList<BarEntry>()
                    for ((index, day) in item.days.withIndex()) {
                        // Unlike the day row, the chart counts each sleep-state log as exactly 5
                        // minutes rather than measuring gaps.
                        val sleepLogs = day.sleepLogs.filter { it.state == "sleep" || it.state == "sleep_out_of_bed" }
                        val diff = sleepLogs.size * 5 * DateUtils.MINUTE_IN_MILLIS
                        // Converts milliseconds to fractional hours; 15 logs give 75 minutes,
                        // which is 1 hour plus 15/60, a bar height of 1.25.
                        val entryValue = diff / DateUtils.HOUR_IN_MILLIS + (diff % DateUtils.HOUR_IN_MILLIS / DateUtils.MINUTE_IN_MILLIS).toFloat() / 60f
                        // X is 6 minus the index, so the newest day (index 0) is the rightmost bar
                        // and the oldest is at x = 0.
                        entries.add(BarEntry((7 - 1 - index).toFloat(), entryValue))
                    }

                    holder.itemView.findViewById<BarChart>(R.id.chart).apply {
                        description.isEnabled = false
                        axisRight.isEnabled = false
                        legend.isEnabled = false
                        isScaleEnabled = false

                        xAxis.apply {
                            setDrawGridLines(false)
                            textColor = ContextCompat.getColor(context, R.color.colorSurface)
                            setPosition(XAxis.XAxisPosition.BOTTOM)
                            isGranularityEnabled = true
                            granularity = 1f
                            valueFormatter = DayOfWeekFormatter(item)
                        }

                        axisLeft.apply {
                            setDrawAxisLine(true)
                            setDrawGridLines(true)
                            isGranularityEnabled = true
                            granularity = 1f
                            axisMinimum = 0f
                            // Fixes the left axis at 0 to 18.5 hours, so bars keep the same scale
                            // from week to week; taller values are not shown by the range.
                            axisMaximum = 6f * 3 + .5f
                            textColor = ContextCompat.getColor(context, R.color.colorSurface)
                        }

                        val dataSet = BarDataSet(entries, "Summary").apply {
                            isHighlightEnabled = false
                            setDrawValues(false)
                            setColor(ContextCompat.getColor(context, R.color.bar_chart), 255)
                        }

                        data = BarData(dataSet)
                        // Tells the chart its data changed so it recomputes before the next draw.
                        notifyDataSetChanged()
                    }
                }
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            // Uses the fragment's context for inflation, so the theme set in onCreateView applies
            // to the rows.
            val inflater = LayoutInflater.from(context)
            return when (viewType) {
                // Any view type other than 0, 1 or 2 falls to the day layout, so DAY_VIEW_TYPE (3)
                // is served by the else branch.
                ENTRANCE_VIEW_TYPE -> {
                    EntranceViewHolder(inflater.inflate(R.layout.list_view_sleep_log_entrance, parent, false))
                }
                1 -> {
                    SummaryChartViewHolder(inflater.inflate(R.layout.list_view_sleep_log_summary_chart, parent, false))
                }
                2 -> {
                    LegendViewHolder(inflater.inflate(R.layout.list_view_sleep_log_legend, parent, false))
                }
                else -> {
                    DayViewHolder(inflater.inflate(R.layout.list_view_sleep_log, parent, false))
                }
            }
        }

        override fun getItemCount(): Int = items.size

        // UI
        inner class DayViewHolder(view: View) : RecyclerView.ViewHolder(view)

        inner class SummaryChartViewHolder(view: View) : RecyclerView.ViewHolder(view)

        inner class LegendViewHolder(view: View) : RecyclerView.ViewHolder(view)

        /**
         * The click listener is set once at creation, since every entrance row leads to the same
         * installation screen.
         */
        inner class EntranceViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            init {
                view.setOnClickListener {
                    findNavController().navigate(R.id.action_sleep_list_to_sleep_installation, null)
                }
            }
        }
    }

    companion object {
        /**
         * Summary and legend rows use the literal types 1 and 2, so these values must stay
         * distinct from them.
         */
        const val ENTRANCE_VIEW_TYPE = 0

        const val DAY_VIEW_TYPE = 3
    }
}
