/*
 * Text-change listener for a SettingItemTextInputButton that asks EditBabyInfoFragment to
 * recompute its save button on each onTextChanged2 call.
 */
package app.diary

import com.teltavio.lollipop.ui.fragment.familycompanion.EditBabyInfoFragment
import com.teltavio.lollipop.widget.SettingItemTextInputButton

class EditBabyInfoClickListener2(private val fragment: EditBabyInfoFragment) : SettingItemTextInputButton.OnTextChangedListener {
    override fun onTextChanged2() {
        fragment.updateSaveButton()
    }
}
