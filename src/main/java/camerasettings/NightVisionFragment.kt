/*
 * Lets the user pick the night-vision mode for one camera and stores it through the injected
 * CamSettingRepository. The camera id comes from the fragment arguments in onCreate and falls back
 * to an empty string. onViewCreated checks the radio button that matches the stored ircutAlg.
 * onCheckedChanged writes the chosen mode back, using 0 for auto, 1 for always off and 2 for
 * always on.
 */
package camerasettings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.RadioGroup
import app.camera.dialog.ActionBarFragment
import app.repository.CamSettingRepository
import com.teltavio.lollipop.R
import org.koin.android.ext.android.inject

class NightVisionFragment : ActionBarFragment(), RadioGroup.OnCheckedChangeListener {

    private lateinit var cameraId : String
    private val camSettingRepository by inject<CamSettingRepository>()

    override fun getTitleText(): String {
        return getString(R.string.camera_setting_night_vision)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        cameraId = arguments?.getString("arg_camera_id")?: ""
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.night_vision_layout,container,false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.findViewById<RadioGroup>(R.id.night_vision_setting_list).apply {
            setOnCheckedChangeListener(this@NightVisionFragment)
        }
        // A null setting, or any ircutAlg other than 1 or 2, shows auto. The listener is attached
        // above, so checking this first button fires onCheckedChanged and writes the shown mode
        // back to the repository.
        val cameraSetting = camSettingRepository.getCamSetting(cameraId)
        when(cameraSetting?.ircutAlg){
            1 ->{
                // always off
                view.findViewById<RadioButton>(R.id.night_vision_always_off).isChecked = true
            }
            2 ->{
                // always on
                view.findViewById<RadioButton>(R.id.night_vision_always_on).isChecked = true
            }
            else ->{
                // auto
                view.findViewById<RadioButton>(R.id.night_vision_auto).isChecked = true
            }
        }
    }

    companion object {}

    /**
     * Ids outside the three buttons write nothing.
     */
    override fun onCheckedChanged(group: RadioGroup, checkedId: Int) {
        when(checkedId){
            R.id.night_vision_auto -> {
                // auto
                camSettingRepository.setIrCutAlgorithm(cameraId,0)
            }
            R.id.night_vision_always_off -> {
                // always off
                camSettingRepository.setIrCutAlgorithm(cameraId,1)
            }
            R.id.night_vision_always_on -> {
                // always on
                camSettingRepository.setIrCutAlgorithm(cameraId,2)
            }
        }
    }
}
