/*
 * Shows two breathing-notification toggles and keeps each in a boolean preference. onViewCreated
 * reads the stored values and defaults to true when nothing has been saved, and onItemChecked
 * writes each new value back under the same key. The shared key strings are the only link between
 * the read and write paths, so changing one side alone would break that pairing.
 */
package camerasettings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import app.media.AppUtils
import app.ui.OnItemCheckedListener
import com.teltavio.lollipop.ActionBarBaseActivity
import com.teltavio.lollipop.R
import com.teltavio.lollipop.widget.SettingItemSwitchView

class BreathingNotificationFragment : Fragment(), OnItemCheckedListener {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val breathingNotificationRedBtn = view.findViewById<SettingItemSwitchView>(R.id.breathing_notification_red_btn)
        breathingNotificationRedBtn.setChecked(AppUtils.getBooleanPrefOrDefault(requireContext(), "breathing_notification_red_warning",true))
        breathingNotificationRedBtn.setSettingItemListener(this)
        val breathingNotificationBreathBtn = view.findViewById<SettingItemSwitchView>(R.id.breathing_notification_breath_btn)
        breathingNotificationBreathBtn.setChecked(AppUtils.getBooleanPrefOrDefault(requireContext(), "breathing_notification_breath_normal",true))
        breathingNotificationBreathBtn.setSettingItemListener(this)

        (activity as ActionBarBaseActivity).toolbarHelper.setTitle(getString(R.string.breathing_notification_title))
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_setting_breathing_notification,container,false)
    }

    /**
     * Only a case-insensitive "true" from value.toString() saves true, and null or any other value
     * saves false. Ids other than the two toggles are ignored.
     */
    override fun onItemChecked(id: Int, value: Any?) {
        when(id){
            R.id.breathing_notification_red_btn -> {
                val enabled = value.toString().toBoolean()
                AppUtils.saveBoolean(requireContext(), "breathing_notification_red_warning", enabled)
            }
            R.id.breathing_notification_breath_btn -> {
                val enabled = value.toString().toBoolean()
                AppUtils.saveBoolean(requireContext(), "breathing_notification_breath_normal", enabled)
            }
        }
    }
}
