package app.melvavex

import com.teltavio.lollipop.melvavex.BabyInfoFragment
import com.teltavio.lollipop.widget.SettingItemTextInputButton

class BabyInfoButtonListener (val fragment:BabyInfoFragment):  SettingItemTextInputButton.ButtonListener {

    /**
     * Every click reloads the baby info through the fragment; this listener keeps no state.
     */
    override fun onClick() {
        fragment.refreshBabyInfo()
    }
}
