package camerasettings

import com.teltavio.lollipop.widget.SettingRangeSliderView

class SensorRangeChangeListener(val owner: DetectFeatureFragment) :
    SettingRangeSliderView.OnValueChangeListener {
    /**
     * A temperature or humidity range change shows the confirm control of its section; skipped while binding is null.
     */
    override fun onValueChanged() {
        owner.binding?.sensorSwitch?.showConfirm()
    }
}
