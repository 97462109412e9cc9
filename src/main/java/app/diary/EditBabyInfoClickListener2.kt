package app.diary

import com.teltavio.lollipop.ui.fragment.familycompanion.EditBabyInfoFragment
import com.teltavio.lollipop.widget.SettingItemTextInputButton

class EditBabyInfoClickListener2(private val fragment: EditBabyInfoFragment) : SettingItemTextInputButton.ButtonListener {
    override fun onClick() {
        // Every click only recomputes the save button's state.
        fragment.updateSaveButton()
    }
}
