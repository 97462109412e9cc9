package app.ui

import android.widget.CompoundButton
import androidx.constraintlayout.widget.ConstraintLayout
import com.teltavio.lollipop.widget.SettingItemCustomRadioButton
import com.teltavio.lollipop.widget.SettingItemSwitchButton

/**
 * mSettingId 0 requires a SettingItemCustomRadioButton and any other value a
 * SettingItemSwitchButton. A mismatched widget throws ClassCastException on the first change.
 */
internal class CheckedChangeHandler(widget: ConstraintLayout, private val mSettingId: Int) : CompoundButton.OnCheckedChangeListener {

    private val mWidget: ConstraintLayout = widget

    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        when (mSettingId) {
            0 -> {
                val radioButton = mWidget as SettingItemCustomRadioButton
                // Only react to changes made by the user
                if (buttonView.isPressed) {
                    radioButton.settingItemListener?.onItemClick()
                }
            }
            else -> {
                val switchButton = mWidget as SettingItemSwitchButton
                // Only react to changes made by the user; the button's tag holds the setting id
                if (buttonView.isPressed) {
                    // Throws if the button's tag is missing or is not an Int.
                    switchButton.settingItemListener?.onItemChecked(buttonView.tag as Int, isChecked)
                }
            }
        }
    }
}
