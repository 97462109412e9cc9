/*
 * Rechecks the save button's state on every name text change reported by the input widget.
 */
package app.baby.ui

import com.teltavio.lollipop.ui.fragment.common.MideNixFragment
import com.teltavio.lollipop.widget.SettingItemTextInputButton

class TextInputListener(val fragment: MideNixFragment): SettingItemTextInputButton.OnTextChangedListener {
    override fun onTextChanged2() {
        fragment.updateSaveButton()
    }
}
