package camerasettings

import com.teltavio.lollipop.widget.SettingSliderView

class NoiseChangeListener(val owner: DetectFeatureFragment) :
    SettingSliderView.OnChangeListener {
    /**
     * A noise level change shows the confirm control of its section; skipped while binding is null.
     */
    override fun onValueChanged() {
        owner.binding?.noiseSwitch?.showConfirm()
    }
}
