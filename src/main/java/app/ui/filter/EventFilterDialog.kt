/*
 * Shows seven event-type checkboxes backed by boolean preferences. onCreateDialog sets each box
 * from its preference, defaulting to true when none is saved, then attaches this dialog as
 * listener and adds an icon. onCheckedChanged writes the new state under the same key as soon as a
 * box is toggled, so there is no confirm step. The keys in both methods must match pair by pair,
 * or a box will read one preference and write another.
 */
package app.ui.filter

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.CheckBox
import android.widget.CompoundButton
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import app.media.AppUtils
import com.teltavio.lollipop.R
import androidx.core.content.ContextCompat

class EventFilterDialog : DialogFragment() , CompoundButton.OnCheckedChangeListener {
    private val filterStates = LinkedHashMap<Int, Boolean>()

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val inflater = LayoutInflater.from(context)
        // The view is inflated without a parent because AlertDialog attaches it through setView.
        val view: View = inflater.inflate(R.layout.dialog_event_filter, null)

        var cb = view.findViewById(R.id.checkbox_crying_cb) as CheckBox
        // Restoring the state before the listener is set keeps this initial value from being saved
        // back.
        cb.isChecked = AppUtils.getBooleanPrefOrDefault(cb.context, "EVENT_FILTER_CRYING", true)
        cb.setOnCheckedChangeListener(this)
        var icon = ContextCompat.getDrawable(requireContext(), R.drawable.ic_event_card_crying_m0)
        // Relative drawables go start, top, end, bottom, so the icon sits on the end side of the
        // label; a null drawable leaves that side empty.
        cb.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, icon, null)

        cb = view.findViewById(R.id.checkbox_crossing_cb) as CheckBox
        cb.isChecked = AppUtils.getBooleanPrefOrDefault(cb.context, "EVENT_FILTER_CROSSING", true)
        cb.setOnCheckedChangeListener(this)
        icon = ContextCompat.getDrawable(requireContext(), R.drawable.ic_event_card_crossing_m0)
        cb.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, icon, null)

        cb = view.findViewById(R.id.checkbox_noise_cb) as CheckBox
        cb.isChecked = AppUtils.getBooleanPrefOrDefault(cb.context, "EVENT_FILTER_NOISE", true)
        cb.setOnCheckedChangeListener(this)
        icon = ContextCompat.getDrawable(requireContext(), R.drawable.ic_room_data_noise)
        cb.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, icon, null)

        cb = view.findViewById(R.id.checkbox_temperature_cb) as CheckBox
        cb.isChecked = AppUtils.getBooleanPrefOrDefault(cb.context, "EVENT_FILTER_TEMPERATURE", true)
        cb.setOnCheckedChangeListener(this)
        icon = ContextCompat.getDrawable(requireContext(), R.drawable.ic_room_data_temperature)
        cb.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, icon, null)

        cb = view.findViewById(R.id.checkbox_humidity_cb) as CheckBox
        cb.isChecked = AppUtils.getBooleanPrefOrDefault(cb.context, "EVENT_FILTER_HUMIDITY", true)
        cb.setOnCheckedChangeListener(this)
        icon = ContextCompat.getDrawable(requireContext(), R.drawable.ic_room_data_humidity)
        cb.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, icon, null)

        cb = view.findViewById(R.id.checkbox_air_quality_cb) as CheckBox
        cb.isChecked = AppUtils.getBooleanPrefOrDefault(cb.context, "EVENT_FILTER_AIR_QUALITY", true)
        cb.setOnCheckedChangeListener(this)
        icon = ContextCompat.getDrawable(requireContext(), R.drawable.ic_room_data_air_quality)
        cb.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, icon, null)

        cb = view.findViewById(R.id.checkbox_breathing_cb) as CheckBox
        cb.isChecked = AppUtils.getBooleanPrefOrDefault(cb.context, "EVENT_FILTER_BREATHING", true)
        cb.setOnCheckedChangeListener(this)
        icon = ContextCompat.getDrawable(requireContext(), R.drawable.ic_room_data_breathing)
        cb.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, icon, null)

        // Building the dialog needs the host activity, so a call while detached throws here
        // instead of returning.
        return activity?.let {
            // No buttons are added, so changes are kept only through the saves made on each
            // toggle.
            AlertDialog.Builder(it, R.style.AppTheme_Dialog)
                .setView(view)
                .create()
        } ?: throw IllegalStateException("Activity cannot be null")
    }

    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        // A null view, or an id not listed here, falls through and saves nothing.
        when (buttonView?.id) {
            R.id.checkbox_crying_cb ->  {
                // Only the toggled box is saved; the others keep their stored values.
                AppUtils.saveBoolean(context, "EVENT_FILTER_CRYING", isChecked)
            }
            R.id.checkbox_crossing_cb -> {
                AppUtils.saveBoolean(context, "EVENT_FILTER_CROSSING", isChecked)
            }
            R.id.checkbox_noise_cb -> {
                AppUtils.saveBoolean(context, "EVENT_FILTER_NOISE", isChecked)
            }
            R.id.checkbox_temperature_cb -> {
                AppUtils.saveBoolean(context, "EVENT_FILTER_TEMPERATURE", isChecked)
            }
            R.id.checkbox_humidity_cb -> {
                AppUtils.saveBoolean(context, "EVENT_FILTER_HUMIDITY", isChecked)
            }
            R.id.checkbox_air_quality_cb -> {
                AppUtils.saveBoolean(context, "EVENT_FILTER_AIR_QUALITY", isChecked)
            }
            R.id.checkbox_breathing_cb -> {
                AppUtils.saveBoolean(context, "EVENT_FILTER_BREATHING", isChecked)
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        filterStates.clear()
    }
}
