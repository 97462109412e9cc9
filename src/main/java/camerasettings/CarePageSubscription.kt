/*
 * Forwards radio-group selection changes to the owner's cry-detection switch.
 */
package camerasettings

import com.teltavio.lollipop.widget.SettingRadioGroupView

class CarePageSubscription(val owner: DetectFeatureFragment) :
    SettingRadioGroupView.OnOptionsCheckListener {
    override fun onSelectionChanged() {
        // Does nothing when binding or switch is null.
        owner.binding?.cryDetectSwitch?.showConfirm()
    }
}
