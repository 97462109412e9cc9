package camerasettings

import com.teltavio.lollipop.widget.SettingRadioGroupView

class AirQualityCheckListener(val owner: DetectFeatureFragment) :
    SettingRadioGroupView.OnOptionsCheckListener {
    /**
     * A air-quality option change shows the confirm control of its section; skipped while binding is null.
     */
    override fun onSelectionChanged() {
        owner.binding?.sensorSwitch?.showConfirm()
    }
}
