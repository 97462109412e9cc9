/*
 * Shows a dialog with two checkboxes that turn the activity and noise moment filters on or off,
 * stored as boolean preferences. onCreateDialog inflates the layout, sets each box from its stored
 * value (true when unset) and wraps the view in an AlertDialog. onCheckedChanged then writes each
 * later change back under the key that matches the box's id.
 */
package app.cameraview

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
import java.util.LinkedHashMap

class MomentFilterDialogFragment : DialogFragment(), CompoundButton.OnCheckedChangeListener {

    private val savedStates = LinkedHashMap<Int, View>()

    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        when (buttonView?.id) {
            R.id.checkbox_moment_filter_activity -> AppUtils.saveBoolean(context, "MOMENT_FILTER_ACTIVITY", isChecked)
            R.id.checkbox_moment_filter_noise -> AppUtils.saveBoolean(context, "MOMENT_FILTER_NOISE", isChecked)
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val inflater = LayoutInflater.from(context)
        val rootView = inflater.inflate(R.layout.moment_filter, null)

        rootView.findViewById<CheckBox>(R.id.checkbox_moment_filter_activity).apply {
            isChecked = AppUtils.getBooleanPrefOrDefault(context, "MOMENT_FILTER_ACTIVITY", true)
            // The listener is attached after isChecked is set, so loading the stored value does
            // not trigger a save.
            setOnCheckedChangeListener(this@MomentFilterDialogFragment)
        }

        rootView.findViewById<CheckBox>(R.id.checkbox_moment_filter_noise).apply {
            isChecked = AppUtils.getBooleanPrefOrDefault(context, "MOMENT_FILTER_NOISE", true)
            setOnCheckedChangeListener(this@MomentFilterDialogFragment)
        }

        // The dialog needs the host activity; a detached fragment gets an IllegalStateException
        // instead.
        return activity?.let { activity ->
            AlertDialog.Builder(activity, R.style.DialogTheme_Alert_SnoozeDialogFragment).setView(rootView).create()
        } ?: throw IllegalStateException("Activity cannot be null")
    }

    override fun onDestroyView() {
        super.onDestroyView()
        savedStates.clear()
    }
}
