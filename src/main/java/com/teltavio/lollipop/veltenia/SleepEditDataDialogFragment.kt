/*
 * Collects a sleep record for one report day. onCreate reads the day's start from the arguments
 * and sets a start/end window covering that day. onViewCreated then fills a state row and two time
 * rows from that window, so onCreate must run first. Clicks go to listener objects that get the
 * fragment, and for the state row and save button, a shared mutable holder for the chosen state.
 * The time rows colour their text by whether the window is ordered and not in the future.
 */
package com.teltavio.lollipop.veltenia

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.activityViewModels
import app.melvavex.ViewActionClickListener
import app.listeners.ClickDispatcher
import app.listeners.EndTimeClickListener
import app.veltenia.SleepEditSaveListener
import app.veltenia.VelteNiaEditItem
import app.veltenia.VelteNiaViewModel
import app.veltenia.SwitchClickListener
import app.util.MiscUtils
import com.teltavio.lollipop.R
import com.teltavio.lollipop.data.VelteNia
import com.teltavio.lollipop.widget.SettingItemNormalView
import java.util.Calendar
import kotlin.jvm.internal.Ref
import kotlin.math.roundToLong

class SleepEditDataDialogFragment : DialogFragment() {

    /**
     * Scoped to the host activity, so this fragment gets the same instance as other fragments of
     * that activity.
     */
    val viewModel: VelteNiaViewModel by activityViewModels()

    /**
     * Set in onCreate; reading either calendar before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var startTimeCalendar: Calendar
    lateinit var endTimeCalendar: Calendar

    @JvmField
    var editor: VelteNiaEditItem? = null
    var dayStartMillis: Long = 0L

    @Suppress("DEPRECATION")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setStyle(STYLE_NO_TITLE, R.style.DialogTheme_NoTitle_WidgetToolsFragment)

        // Bundle.getLong yields 0 for a missing key, so this only throws when no arguments bundle
        // was set at all.
        dayStartMillis = arguments?.getLong("reportItemDayStart") ?: throw Exception("Cannot get report item day start time.")

        startTimeCalendar = Calendar.getInstance().apply {
            timeInMillis = dayStartMillis
        }
        endTimeCalendar = Calendar.getInstance().apply {
            // Exactly 86,400,000 ms after the start, which differs from the next local midnight on
            // a daylight-saving change day.
            timeInMillis = dayStartMillis + 24 * 60 * 60 * 1000L  // next day.
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Shared with the click listeners, which may replace the selected state.
        val state = Ref.ObjectRef<String>()
        // Default selection until a listener writes a new value into the holder.
        state.element = "out_of_bed"

        view.findViewById<ImageView>(R.id.action_back)
                .setOnClickListener(ClickDispatcher(this, 21))

        view.findViewById<TextView>(R.id.button_save).setOnClickListener(SleepEditSaveListener(this, view, state))

        view.findViewById<SettingItemNormalView>(R.id.setting_item_state).apply {
            setSummary(VelteNia.convertToFrontendState(context, state.element))
            setOnClickListener(SwitchClickListener(this, this@SleepEditDataDialogFragment, state, 0))
        }

        view.findViewById<SettingItemNormalView>(R.id.setting_item_modify_time_start).apply {
            setSummary(MiscUtils.formatDateTime(context, startTimeCalendar.timeInMillis))
            // Colour is set once here from the initial window; it changes later only when
            // something calls updateTimeValidColor again.
            updateTimeValidColor(this)
            setOnClickListener(ViewActionClickListener(this, this@SleepEditDataDialogFragment, 5))
        }

        view.findViewById<SettingItemNormalView>(R.id.setting_item_modify_time_end).apply {
            setSummary(MiscUtils.formatDateTime(context, endTimeCalendar.timeInMillis))
            updateTimeValidColor(this)
            setOnClickListener(EndTimeClickListener(this, this@SleepEditDataDialogFragment, 4))
        }

    }

    /**
     * Rows with any other id are left unchanged. For today's report, the default end is tomorrow's
     * start, which is still in the future, so the end row shows as invalid.
     */
    fun updateTimeValidColor(itemView: SettingItemNormalView) {
        when (itemView.id) {
            R.id.setting_item_modify_time_start -> {
                val isValid = startTimeCalendar.timeInMillis < endTimeCalendar.timeInMillis &&
                        startTimeCalendar.timeInMillis <= System.currentTimeMillis()
                itemView.setTextValidColor(isValid)
            }
            R.id.setting_item_modify_time_end -> {
                val isValid = endTimeCalendar.timeInMillis > startTimeCalendar.timeInMillis &&
                        endTimeCalendar.timeInMillis <= System.currentTimeMillis()
                itemView.setTextValidColor(isValid)
            }
        }
    }
 
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.sleep_edit_data_dialog_fragment, container, false)
    }

    // Rounds a time in milliseconds to the nearest five minutes.
    fun roundToFiveMinutes(millis: Long): Long {
        // Integer division drops seconds first, so 7 min 59 s becomes 7 min. Then 7 / 5.0 = 1.4
        // rounds to 1, giving 300,000 ms. Exact halves round up.
        val mins = millis / 60000L
        return (mins / 5.0).roundToLong() * 5 * 1000 * 60L
    }

    /**
     * A plain function object, so a listener can close the dialog by invoking it without holding a
     * lambda.
     */
    class DismissAction(private val fragment: SleepEditDataDialogFragment) : () -> Unit {
        override fun invoke() {
            fragment.dismiss()
        }
    }
}
