/*
 * Shows the breathing-detection settings for one camera and drives the detection switch through a
 * request-and-reply cycle. Toggling the switch disables it, makes the fragment the
 * MessagingManager music listener, sends the switch command and arms a delayed runnable kept in
 * the shared view model. onMusicEvent later handles the reply, cancels that runnable and enables
 * the switch again. The camera id comes from the activity-scoped view model in onAttach, and the
 * other rows hand their clicks to separate listener objects.
 */
package camerasettings

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewModelScope
import app.melvavex.ClickDispatcher
import app.melvavex.ClickRouter
import app.camera.dialog.DispatchListener
import app.dispatch.DispatchRunnable
import app.listeners.ClickDispatcher2
import app.listeners.EndTimeClickListener
import app.listeners.FunctionObserver
import app.listeners.ViewClickHandler
import app.media.AppUtils
import permission.AsyncResult
import app.ui.OnItemCheckedListener
import com.teltavio.lollipop.ActionBarBaseActivity
import com.teltavio.lollipop.R
import com.teltavio.lollipop.breathing.FindBabyActivity
import com.teltavio.lollipop.widget.SettingItemSwitchView
import kotlinx.coroutines.launch
import messaging.MessagingManager
import messaging.MessagingManager.MusicEventListener
import org.json.JSONObject

class BreathingFragment : Fragment(), OnItemCheckedListener, MusicEventListener {

    companion object {
        const val DEFAULT_VALUE = 0
    }

    lateinit var breathDetectionBtn: SettingItemSwitchView
    lateinit var chestItemBtn: SettingItemSwitchView
    private val viewModel: CameraSettingViewModel by activityViewModels()
    private val notificationPermission = AsyncResult(this, android.Manifest.permission.POST_NOTIFICATIONS)

    /**
     * Registered in a property initializer because activity-result launchers must be registered
     * before the fragment is created; onMusicEvent launches it when the camera confirms detection
     * is on.
     */
    private val findBabyLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult(),
        DispatchListener(
            this,
            3
        )::onActivityResult
    )

    /**
     * The reply is handled in lifecycleScope, so the view changes run on the main thread. With
     * result.status 1, params.on picks the outcome: 1 opens FindBabyActivity for this camera, and
     * any other value unchecks the switch and hides the chest-indicator row. Any other status,
     * including a missing one because optInt yields 0, goes to a DispatchRunnable posted on the
     * main looper.
     */
    override fun onMusicEvent(event: String, result: JSONObject) {
        lifecycleScope.launch {
            result.optJSONObject("result")?.let { resultObject ->
                val status = resultObject.optInt("status")
                if(status == 1){
                    result.optJSONObject("params")?.let { params ->
                        val on = params.optInt("on")
                        if(on==1){
                            val breathingIntent = Intent(context,FindBabyActivity::class.java)
                            breathingIntent.putExtra("cameraId",cameraId)
                            findBabyLauncher.launch(breathingIntent)
                        }else{
                            breathDetectionBtn.setChecked(false)
                            chestItemBtn.visibility = View.GONE
                        }
                    }
                }else{
                    val mainHandler = Handler(android.os.Looper.getMainLooper())
                    mainHandler.post(DispatchRunnable(resultObject,this@BreathingFragment,3))
                }
            }

            // This runs whether or not the reply held a result object. The pending timeout is
            // cancelled and cleared so it cannot fire after the reply, and the switch is enabled
            // again.
            viewModel.cameraSaver?.let{
                viewModel.mainHandler.removeCallbacks(it)
            }
            viewModel.cameraSaver = null
            breathDetectionBtn.setSwitchBtnEnabled(true)
        }
    }

    /**
     * Assigned in onAttach and read by both the switch command and the FindBabyActivity intent, so
     * it must be set before either runs.
     */
    lateinit var cameraId : String

    override fun onAttach(context: Context) {
        super.onAttach(context)
        cameraId = viewModel.cameraUid
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The Job is kept in the view model and runs in viewModelScope. Recreating the view
        // therefore starts a new fetch only when no job exists or the last one has finished.
        viewModel.retainedJob.let {
            if(it == null || !it.isActive)
                viewModel.retainedJob = viewModel.viewModelScope.launch {
                    viewModel.getBreathServer()
                }
        }
        return inflater.inflate(R.layout.fragment_setting_breathing,container,false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (activity as ActionBarBaseActivity).toolbarHelper.setTitle(getString(R.string.setting_settings_breathing_title))

        breathDetectionBtn = view.findViewById(R.id.setting_item_breathing_detection)
        breathDetectionBtn.setSettingItemListener(this)

        chestItemBtn = view.findViewById(R.id.setting_item_chest_indicator)
        chestItemBtn.setSettingItemListener(this)

        view.findViewById<SettingItemSwitchView>(R.id.breathing_notification_btn).setOnClickListener(ClickRouter(this,9))

        view.findViewById<SettingItemSwitchView>(R.id.reset_air_quality_btn).apply { setOnClickListener(ClickDispatcher2(this,12)) }

        view.findViewById<SettingItemSwitchView>(R.id.check_air_quality_btn).apply { setOnClickListener(ViewClickHandler(this,13)) }


        view.findViewById<SettingItemSwitchView>(R.id.time_range_selector_item_btn).apply { setOnClickListener(ClickDispatcher(this@BreathingFragment,this,1)) }


        view.findViewById<SettingItemSwitchView>(R.id.check_breath_btn).apply { setOnClickListener(EndTimeClickListener(this@BreathingFragment,this,2)) }


        viewModel.loadingState.observe(viewLifecycleOwner, FunctionObserver(LoadingStateFunction(this),1))
        viewModel.updateResult.observe(viewLifecycleOwner, FunctionObserver(UpdateResultFunction(this),1))
    }

    /**
     * value goes through toString().toBoolean(), so only a case-insensitive "true" counts as on.
     * Null or any other value counts as off.
     */
    override fun onItemChecked(id: Int, value: Any?) {
        when(id){
            R.id.setting_item_breathing_detection -> {
                val enabled = value.toString().toBoolean()// here we get the status of the button
                // The switch stays disabled until onMusicEvent answers, which blocks a second
                // toggle while a command is in flight. The listener is set before sending so that
                // the reply reaches this fragment.
                breathDetectionBtn.setSwitchBtnEnabled(false)
                MessagingManager.factory[requireContext()].musicListener = this
                if(enabled){
                    requestNotificationPermission()
                }
                MessagingManager.factory[requireContext()].sendBreathDetectionSwitch(cameraId,enabled)

                // The earlier timeout is removed before a new one is stored, so only one runnable
                // is pending in cameraSaver. 10*1000 schedules it 10,000 ms later.
                viewModel.cameraSaver?.let{
                    viewModel.mainHandler.removeCallbacks(it)
                }

                val trueSignalRunnable = TrueSignalRunnable(viewModel)

                viewModel.cameraSaver = trueSignalRunnable
                viewModel.mainHandler.postDelayed(trueSignalRunnable,10*1000)
            }

            // The chest-indicator choice is only saved locally and sends no command.
            R.id.setting_item_chest_indicator ->{
                val enabled = value.toString().toBoolean()
                AppUtils.saveBoolean(requireContext(), "breathing_setting_chest_indicator", enabled)
            }
        }
    }

    /**
     * The launch is tied to the view's lifecycle, so it is cancelled if the view is destroyed
     * first. TIRAMISU is API 33, the level that introduced POST_NOTIFICATIONS.
     */
    private fun requestNotificationPermission(){
        viewLifecycleOwner.lifecycleScope.launch{
            notificationPermission.request(Build.VERSION_CODES.TIRAMISU)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        val manager = MessagingManager.factory[requireContext()]
        // This identity check keeps a listener registered later by another screen from being
        // cleared.
        if (manager.musicListener === this) {
            manager.musicListener = null
        }
    }
}
