/*
 * Forwards each text change from a setting input button to the baby info fragment so it can
 * refresh its save button.
 */
package app.melvavex

import com.teltavio.lollipop.melvavex.BabyInfoFragment
import com.teltavio.lollipop.widget.SettingItemTextInputButton

class BabyInfoButtonListener (val fragment:BabyInfoFragment):  SettingItemTextInputButton.OnTextChangedListener {

    override fun onTextChanged2() {
        fragment.updateSaveButton()
    }
}
