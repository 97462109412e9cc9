/*
 * Shows one day's sleep log entries, taking the day from the "date" argument. Each time the shared
 * view model's sleep logs change, the fragment filters them to that day and publishes a
 * VelteNiaDayItem to velteNiaDayItems. SleepReportObserver observes that LiveData. Separately,
 * every emission of velteNiaEditItems replaces the adapter's rows. Swipe-to-refresh asks the view
 * model to reload, and isLoading drives the spinner. The add button opens the edit dialog for the
 * same day start.
 */
package com.teltavio.lollipop.veltenia

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.core.os.bundleOf
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.teltavio.lollipop.R
import com.teltavio.lollipop.data.VelteNia
import com.google.android.material.appbar.MaterialToolbar
import kotlin.math.abs
import app.veltenia.VelteNiaDayItem
import app.veltenia.VelteNiaEditItem
import app.veltenia.VelteNiaViewModel
import app.veltenia.SleepReportObserver
import app.util.MiscUtils

class SleepReportFragment : Fragment(R.layout.sleep_daily_log) {

    /**
     * Scoped to the activity, so other fragments in the same activity read and write the same
     * LiveData.
     */
    val viewModel: VelteNiaViewModel by activityViewModels()
    /**
     * Starts empty; the velteNiaEditItems observer swaps in a new list.
     */
    val adapter = VelteNiaAdapter(arrayListOf())
    private inner class VelteNiaViewHolder(view: View) : RecyclerView.ViewHolder(view)
    inner class VelteNiaAdapter(var items: ArrayList<VelteNiaEditItem>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_sleep_log_edit, parent, false)
            return VelteNiaViewHolder(view)
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            if (holder is VelteNiaViewHolder) {
                // Each row shows the state with a coloured icon, the duration with its time span,
                // and the optional notes.
                val item = items[position]

                holder.itemView.findViewById<TextView>(R.id.text_state).run {
                    text = VelteNia.convertToFrontendState(holder.itemView.context,item.state)
                    // Tinting only happens when the text has a start drawable; any state other
                    // than out_of_bed or awake gets the asleep colour.
                    compoundDrawablesRelative[0]?.let {
                        val color = when (item.state) {
                            "out_of_bed" -> R.color.out_of_bed
                            "awake" -> R.color.awake
                            else -> R.color.asleep
                        }
                        val tintColor = ContextCompat.getColor(holder.itemView.context, color)
                        DrawableCompat.setTint(it, tintColor)
                    }
                }

                // abs keeps the duration positive even if the end precedes the start.
                val absTimeDiff = abs(item.endTime - item.startTime)
                // Adding 30000 ms (half a minute) rounds to the nearest minute before the hours
                // and minutes are split. For example, 1 h 59 min 40 s is 7,180,000 ms; plus 30000
                // gives 7,210,000, which yields 2 hours and (120 % 60) = 0 minutes.
                holder.itemView.findViewById<TextView>(R.id.text_time).text =
                    String.format(
                        "%s %s (%s - %s)",
                        "${(absTimeDiff + 30000L) / 3600000L} ${getString(R.string.hour)}",
                        "${((absTimeDiff + 30000L) / 60000L) % 60L} ${getString(R.string.minute)}",
                        MiscUtils.formatTime(holder.itemView.context, item.startTime),
                        MiscUtils.formatTime(holder.itemView.context, item.endTime)
                    )

                holder.itemView.findViewById<TextView>(R.id.text_notes).run {
                    // The notes view is hidden when the notes are null or empty, so no blank line
                    // takes space.
                    visibility = if (item.notes.isNullOrEmpty()) View.GONE else View.VISIBLE
                    text = item.notes ?: ""
                }
            }
        }

        override fun getItemCount(): Int {
            return this.items.size
        }
    }

    /**
     * Caches views by resource id. Only successful lookups are stored, so a miss returns null and
     * is retried on the next call.
     */
    private val viewCache = mutableMapOf<Int, View>()
    fun findCachedView(resId: Int): View? {
        if (!viewCache.containsKey(resId)) {
            view?.findViewById<View>(resId)?.run {
                viewCache.put(resId, this)
            }
        }
        return viewCache[resId]
    }

    /**
     * dismiss cached views
     */
    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing the cache stops it from returning views of a destroyed hierarchy after the view
        // is recreated.
        viewCache.clear()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.findViewById<MaterialToolbar>(R.id.toolbar).setNavigationOnClickListener {
            requireActivity().onBackPressed()
        }

        view.findViewById<View>(R.id.btn_add).setOnClickListener {
            // A missing arguments bundle throws. A bundle without "date" yields 0, because
            // Bundle.getLong defaults to 0.
            val dayTimeLong = arguments?.getLong("date") ?: throw IllegalArgumentException()
            findNavController().navigate(R.id.action_sleepReportFragment_to_sleepEditDataDialogFragment,
                bundleOf("reportItemDayStart" to dayTimeLong))
        }


        view.findViewById<SwipeRefreshLayout>(R.id.swipe_layout).setOnRefreshListener {
            // The isLoading observer below turns the spinner off once loading ends.
            viewModel.refresh()
        }

        val recyclerView: RecyclerView = view.findViewById(R.id.recycle_view)
        recyclerView.adapter = adapter
        // The list neither takes focus nor dispatches nested scrolling.
        recyclerView.isFocusable = false
        recyclerView.isNestedScrollingEnabled = false

        with(viewModel) {
            // This runs on every change to the sleep logs, so the day item is rebuilt whenever the
            // underlying data reloads.
            getSleepLogs().observe(viewLifecycleOwner) {
                val arg = arguments ?: throw IllegalArgumentException()
                val targetDateMillisTime: Long = arg.getLong("date")
                // The given date is the day's start, already shifted by the day start offset (the
                // sleep list passes its day item's dayStart, as the add button passes it on).
                val to = targetDateMillisTime
                val logsForDay = getLogsForDay(to)

                // Both time fields of the day item receive the same day-start value.
                velteNiaDayItems.value =
                    VelteNiaDayItem(targetDateMillisTime, to, logsForDay)
            }
            // Bound to viewLifecycleOwner, like the other observers here, so each stops when the
            // view is destroyed and is added again when it is recreated.
            velteNiaDayItems.observe(viewLifecycleOwner, SleepReportObserver(this@SleepReportFragment, viewModel))

            isLoading.observe(viewLifecycleOwner) { isLoading ->
                view.findViewById<SwipeRefreshLayout>(R.id.swipe_layout).isRefreshing = isLoading
            }

            velteNiaEditItems.observe(viewLifecycleOwner) {
                // The emitted list is copied into the adapter's own ArrayList, and the full data
                // set is rebound.
                adapter.items = ArrayList(it)
                adapter.notifyDataSetChanged()
            }

        }
    }
}
