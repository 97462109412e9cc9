/*
 * Shows and edits one camera's detection settings: cry detection with a sensitivity choice, a
 * virtual wall drawn over a preview image, environment sensor thresholds for temperature, humidity
 * and air quality, and a noise limit. The camera uid comes from the fragment arguments, and each
 * update method reads that camera's CamSetting from the injected CamSettingRepository and pushes
 * it into the bound views. User changes arrive through the switch callbacks onChecked, onSave and
 * onCancel. Toggles and saves copy the cached setting into editedCamSettingMap with the changed
 * fields and send a parameter map through the repository's apiClient, while cancel re-reads the
 * cache to undo the on-screen edit. binding is null between onDestroyView and the next
 * onCreateView, so view access checks it first.
 */
package camerasettings

import android.Manifest
import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import com.teltavio.lollipop.ActionBarBaseActivity
import com.teltavio.lollipop.R
import com.teltavio.lollipop.provider.LollipopContent
import com.teltavio.lollipop.provider.LollipopContent.CamSetting
import com.teltavio.lollipop.widget.SettingRadioGroupView
import com.teltavio.lollipop.widget.SettingRangeSliderView
import com.teltavio.lollipop.widget.SettingSliderView
import com.teltavio.lollipop.widget.SettingSwitchGroupView
import com.teltavio.lollipop.widget.VirtualWallView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.teltavio.lollipop.databinding.FragmentDetectFeatureBinding
import app.camera.dialog.AppRequestManager
import app.camera.dialog.DialogHelper
import app.camera.dialog.DispatchListener
import app.camera.dialog.UrlCacheKey
import app.listeners.ClickDispatcher
import app.listeners.ViewClickHandler
import app.melvavex.ClickRouter
import app.repository.CamSettingRepository
import app.repository.CameraStatusHub
import messaging.CameraStatus
import permission.AsyncResult
import app.media.AppUtils.celsiusToFahrenheit
import app.media.AppUtils.getScreenWidth
import app.media.AppUtils.getStringPrefOrDefault
import org.koin.android.ext.android.inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.HashMap

class DetectFeatureFragment : Fragment(), SettingSwitchGroupView.OnCheckedListener,
    SettingSwitchGroupView.OnConfirmListener {

    /**
     * Cry sensitivity levels in option order: option 0 means level 2, option 1 level 1 and option
     * 2 level 0. indexOf maps a stored level back to its option, and onSave indexes forward.
     */
    private val sensitivityLevels = arrayOf(2, 1, 0)
    /**
     * Air-quality limits in option order: option 0 stores 600 and option 1 stores 200.
     * updateSensorInfo maps back with indexOf, and onSave maps forward by index.
     */
    private val airQualityValues = arrayOf(600, 200)

    /**
     * Set in onCreate from the fragment arguments. Every cache lookup, edited-map entry and send
     * is keyed by it.
     */
    var cameraUid: String? = null
    /**
     * Non-null only while the view exists: onCreateView sets it after checking the required views,
     * and onDestroyView clears it.
     */
    var binding: FragmentDetectFeatureBinding? = null
    /**
     * Assigned in onAttach from the host context; a host that does not implement the interface
     * makes attach throw.
     */
    private lateinit var listener: OnFragmentInteractionListener
    /**
     * Last option the user toggled or saved, as one of the OPT_ constants. Only updateNoiseDetect
     * reads it, to decide whether to scroll the noise slider into view.
     */
    var activeOption = 0
    private val viewModel: CameraSettingViewModel by activityViewModels()
    private val detectService: CamSettingRepository by inject()

    /**
     * Built at construction with this fragment; requestNotificationPermission launches its
     * request.
     */
    private val notificationPermission: AsyncResult =
        AsyncResult(this, Manifest.permission.POST_NOTIFICATIONS)

    /**
     * Implemented by the host activity to supply the camera whose preview URL becomes the backdrop
     * of the virtual wall.
     */
    interface OnFragmentInteractionListener {
        fun getCamera(): LollipopContent.BabyCamera?
    }

    companion object {
        const val defaultState = 0
        private const val OPT_CRY = 1
        private const val OPT_SEAT = 2
        private const val OPT_ENV = 3
        private const val OPT_NOISE = 4
    }

    /** Updates sent and not yet reloaded; the host resets it after a reload. */
    var pendingUpdateCount = 0

    /** Refills every section from the reloaded setting. */
    fun uiSetup() {
        updateCryDetect()
        updateCrossDetect()
        updateSensorInfo(true)
        updateNoiseDetect(true)
    }

    /**
     * True when the cached CameraStatus for cameraUid has a non-empty mBindSensorName. It is false
     * when there is no state, no body, or a null or empty name, and a body of another type makes
     * the cast throw. It decides whether the sensor toggle and section are shown.
     */
    private fun hasCameraName(): Boolean {
        val status =
            (CameraStatusHub.getInstance(requireContext()).cameraStates[cameraUid]?.body as CameraStatus?)?.mBindSensorName
        return !TextUtils.isEmpty(status)
    }

    /**
     * Loads the virtual wall switch, frame size and corners from the cached setting, then loads
     * the camera preview image behind the wall.
     */
    fun updateCrossDetect() {
        val setting = getCamSetting()
        val currentBinding = binding
        if (setting != null && currentBinding != null) {
            val isOn = setting.virtualWallOn == 1
            currentBinding.virtualWallSwitch.setChecked(isOn)
            // The wall editor is visible only while the wall is on.
            currentBinding.wallLayout.visibility = if (isOn) View.VISIBLE else View.GONE

            // The wall view is sized to a 16:9 frame as wide as the screen. A 1080 px wide screen
            // gives 1080 * 9 / 16 = 607 px of height, because integer division drops the .5.
            val layoutParams = currentBinding.virtualWall.layoutParams as FrameLayout.LayoutParams
            layoutParams.height = getScreenWidth(currentBinding.virtualWall.context) * 9 / 16
            layoutParams.width = getScreenWidth(currentBinding.virtualWall.context)

            currentBinding.virtualWall.setBounds(
                0,
                layoutParams.width,
                0,
                layoutParams.height
            )

            val w = setting.virtualWallLine1
            val y = setting.virtualWallLine3

            // Each string needs at least four comma-separated numbers. Fewer fields throw
            // IndexOutOfBoundsException, and a non-numeric field throws NumberFormatException.
            val wA = w.split(",")
            val wLeftTopX = wA[0].toFloat()
            val wLeftTopY = wA[1].toFloat()
            val wRightTopX = wA[2].toFloat()
            val wRightTopY = wA[3].toFloat()

            val yA = y.split(",")
            val yLeftBottomX = yA[0].toFloat()
            val yLeftBottomY = yA[1].toFloat()
            val yRightBottomX = yA[2].toFloat()
            val yRightBottomY = yA[3].toFloat()

            if (wLeftTopX == 0f && wLeftTopY == 0f && wRightTopX == 0f && wRightTopY == 0f && yLeftBottomX == 0f && yLeftBottomY == 0f && yRightBottomX == 0f && yRightBottomY == 0f) {
                // no wall saved yet: place the corners inset from the view bounds
                val margin = currentBinding.virtualWall.context.resources.getDimension(R.dimen.virtual_wall_line_margin).toInt()
                currentBinding.virtualWall.leftTopPoint.set(currentBinding.virtualWall.left + margin, currentBinding.virtualWall.top + margin)
                currentBinding.virtualWall.rightTopPoint.set(currentBinding.virtualWall.right - margin, currentBinding.virtualWall.top + margin)
                currentBinding.virtualWall.rightBottomPoint.set(currentBinding.virtualWall.right - margin, currentBinding.virtualWall.bottom - margin)
                currentBinding.virtualWall.leftBottomPoint.set(currentBinding.virtualWall.left + margin, currentBinding.virtualWall.bottom - margin)
                currentBinding.virtualWall.requestLayout()
            } else {
                // setCorners takes corners clockwise from the left top, so the bottom pair is
                // passed right then left. For example, "0.1,0.2,0.9,0.2" and "0.1,0.8,0.9,0.8"
                // give (0.1,0.2), (0.9,0.2), (0.9,0.8), (0.1,0.8).
                currentBinding.virtualWall.setCorners(
                    wLeftTopX,
                    wLeftTopY,
                    wRightTopX,
                    wRightTopY,
                    yRightBottomX,
                    yRightBottomY,
                    yLeftBottomX,
                    yLeftBottomY
                )
            }
            currentBinding.virtualWall.invalidate()

            // Whenever an update method finds its feature on, it requests the notification
            // permission, here and in the other three sections.
            if (isOn) {
                requestNotificationPermission()
            }
        }

        // Runs even when there is no setting or binding. It re-reads binding inside because the
        // coroutine may start after the view has been destroyed.
        lifecycleScope.launch {
            val currentBinding = binding ?: return@launch

            val requests = Glide.with(this@DetectFeatureFragment) as AppRequestManager
            val cameraName = listener.getCamera()?.mPreviewUrl
            // An empty preview URL loads null, which makes Glide show the fallback drawable. The
            // same default drawable also stands in while loading and on error, and a loaded image
            // fades in over 300 ms.
            requests
                    .load(
                        if (TextUtils.isEmpty(cameraName)) null else UrlCacheKey(
                            cameraName!!
                        )
                    )
                    .diskCacheStrategy(DiskCacheStrategy.DATA)
                    .enableCrossFade()
                    .transition(
                        DrawableTransitionOptions()
                            .crossFade(300)
                    )
                    .placeholder(R.drawable.detect_default_cross)
                    .error(R.drawable.detect_default_cross)
                    .fallback(R.drawable.detect_default_cross)
                    .into(currentBinding.crossDetectImage)

        }
    }

    /**
     * Syncs the cry switch, its sensitivity option and its section visibility from the cached
     * setting. It returns without change if either the setting or the view is absent.
     */
    fun updateCryDetect() {
        val setting = getCamSetting() ?: return
        val currentBinding = binding ?: return

        val isOn = setting.cryDetectOn == 1
        currentBinding.cryDetectSwitch.setChecked(isOn)
        // crydetectorSensitivity is truncated to Int before lookup, so a stored 1.0 selects option
        // 1; a level not in sensitivityLevels gives -1.
        currentBinding.crySensitivity.setSelected(sensitivityLevels.indexOf(setting.crydetectorSensitivity.toInt()))

        currentBinding.cryLayout.visibility = if (isOn.not()) View.GONE else View.VISIBLE

        if (isOn)
            requestNotificationPermission()

    }

    /**
     * Syncs the noise switch, the slider's visibility and the slider's value from the cached
     * setting, and may scroll the slider into view.
     */
    fun updateNoiseDetect(animate: Boolean) {
        val setting = getCamSetting() ?: return
        val currentBinding = binding ?: return

        val isOn = setting.noiseDetectOn == 1
        currentBinding.noiseSwitch.setChecked(isOn)
        currentBinding.noiseSlider.visibility = if (isOn.not()) View.GONE else View.VISIBLE
        currentBinding.noiseSlider.slider.setValue(setting.noiseLimit, false)

        // The list scrolls only when noise was the last option the user changed, so the first fill
        // and reloads after other sections' edits keep the scroll position.
        if (isOn && activeOption == OPT_NOISE) {
            lifecycleScope.launch {
                withContext(Dispatchers.IO) {
                    // The wait runs on the IO dispatcher, then the scroll continues on
                    // lifecycleScope's main dispatcher. binding is checked again because the view
                    // may be gone after the delay.
                    delay(100)
                }
                binding?.let {
                    val currentY = it.scrollView.scrollY
                    // Scrolls down by the slider's height. For example, scrollY 400 and a height
                    // of 250 scroll smoothly to 650.
                    val newY =
                        currentY + it.noiseSlider.height
                    it.scrollView.smoothScrollTo(0, newY)
                }
            }
        }

        if (isOn) {
            requestNotificationPermission()
        }
    }

    /**
     * Syncs the sensor switch, the temperature and humidity ranges and the air-quality option. It
     * converts the temperatures and the scale to Fahrenheit when the temperature-unit preference
     * is 2, and animate is passed through to both range sliders.
     */
    fun updateSensorInfo(animate: Boolean) {
        val setting = getCamSetting() ?: return
        val currentBinding = binding ?: return

        val isOn = setting.sensorOn == 1
        currentBinding.sensorSwitch.setChecked(isOn)
        // The section stays hidden unless a sensor name is bound and the sensor is on.
        currentBinding.sensorLayout.visibility = if (!hasCameraName() || !isOn) View.GONE else View.VISIBLE

        // The unit is stored as a string preference that defaults to "1". A non-numeric value
        // makes toInt throw NumberFormatException.
        val tempUnit =
            getStringPrefOrDefault(context, "settings_temp_unit", "1").toInt()
        var minT = setting.temperatureMin
        var maxT = setting.temperatureMax
        var tempUnitStr = getString(R.string.common_temp_unit_c)

        var maxRangeVal = 40f // default Celsius range: 0-40C
        var minRangeVal = 0f

        // Fahrenheit
        if (tempUnit == 2) {
            tempUnitStr = getString(R.string.common_temp_unit_f)
            minT = celsiusToFahrenheit(minT.toFloat())
            maxT = celsiusToFahrenheit(maxT.toFloat())

            // The slider scale is converted too, so the thumbs and the track share one unit.
            minRangeVal = celsiusToFahrenheit(minRangeVal)
            maxRangeVal = celsiusToFahrenheit(maxRangeVal)
        }

        val binding = binding ?: return
        binding.temperatureSlider.setUnit(tempUnitStr)
        // The track starts at the lower bound and spans the range width; in Celsius that is start
        // 0 and length 40.
        binding.temperatureSlider.slider.startValue = minRangeVal
        binding.temperatureSlider.slider.length = maxRangeVal - minRangeVal
        binding.temperatureSlider.slider.invalidate()

        binding.temperatureSlider.setRange(minT, maxT, animate)
        binding.humiditySlider.setRange(setting.humidityMin.toFloat(), setting.humidityMax.toFloat(), animate)

        // Maps the stored limit to its option, so 600 selects option 0 and 200 option 1; any other
        // value gives -1.
        binding.airQualityOptions.setSelected(airQualityValues.indexOf(setting.airQualityLimit))
    }

    /**
     * Takes the host as the listener, and throws RuntimeException when the host does not implement
     * OnFragmentInteractionListener.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is OnFragmentInteractionListener) {
            listener = context
        } else {
            throw RuntimeException(
                context.toString() + " must implement DetectFeatureFragment.OnFragmentInteractionListener"
            )
        }
    }

    /**
     * Rebuilds the 16:9 wall frame for the new screen width. The corner ratios are read before the
     * view is resized and passed back to setCorners after setBounds, in the left-top, right-top,
     * right-bottom, left-bottom order that updateCrossDetect uses.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        val binding = binding ?: return

        val leftTopX = binding.virtualWall.getLeftTopRatioX()
        val leftTopY = binding.virtualWall.getLeftTopRatioY()
        val leftBottomX = binding.virtualWall.getLeftBottomRatioX()
        val leftBottomY = binding.virtualWall.getLeftBottomRatioY()
        val rightTopX = binding.virtualWall.getRightTopRatioX()
        val rightTopY = binding.virtualWall.getRightTopRatioY()
        val rightBottomX = binding.virtualWall.getRightBottomRatioX()
        val rightBottomY = binding.virtualWall.getRightBottomRatioY()

        val layoutParams = binding.virtualWall.layoutParams as FrameLayout.LayoutParams
        layoutParams.height = getScreenWidth(binding.virtualWall.context) * 9 / 16
        layoutParams.width = getScreenWidth(binding.virtualWall.context)

        binding.virtualWall.setBounds(
            0,
            layoutParams.width,
            0,
            layoutParams.height
        )

        binding.virtualWall.setCorners(
            leftTopX,
            leftTopY,
            rightTopX,
            rightTopY,
            rightBottomX,
            rightBottomY,
            leftBottomX,
            leftBottomY
        )
    }

    /**
     * Reads the camera uid from the arguments. A null or empty uid finishes the host activity and
     * skips the view-model refresh.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        cameraUid = arguments?.getString("DetectFeatureFragment.EXTRA_CAMERA_UID")
        if (TextUtils.isEmpty(cameraUid)) {
            activity?.finish()
            return
        }

        viewModel.updateLiveDataCamera()
    }

    /**
     * Inflates the layout and looks up each required view id in turn before binding. missingId
     * always holds the id last looked up, so the thrown NullPointerException names the first
     * absent view.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = layoutInflater.inflate(R.layout.fragment_detect_feature, container, false)
        var missingId = R.id.wallLayout
        // return root inside the inline run returns from onCreateView itself. Reaching the throw
        // therefore means one lookup returned null and took return@run.
        run {
            val wallLayout: ConstraintLayout = view.findViewById(missingId) ?: return@run
            missingId = R.id.virtualWall
            val virtualWall: VirtualWallView = view.findViewById(missingId) ?: return@run
            missingId = R.id.virtualWallSwitch
            val virtualWallSwitch: SettingSwitchGroupView = view.findViewById(missingId) ?: return@run
            missingId = R.id.cryDetectSwitch
            val cryDetectSwitch: SettingSwitchGroupView = view.findViewById(missingId) ?: return@run
            missingId = R.id.crySensitivity
            val crySensitivity: SettingRadioGroupView = view.findViewById(missingId) ?: return@run
            missingId = R.id.noiseSlider
            val noiseSlider: SettingSliderView = view.findViewById(missingId) ?: return@run
            missingId = R.id.noiseSwitch
            val noiseSwitch: SettingSwitchGroupView = view.findViewById(missingId) ?: return@run
            missingId = R.id.airQualityOptions
            val airQualityOptions: SettingRadioGroupView = view.findViewById(missingId) ?: return@run
            missingId = R.id.sensorSwitch
            val sensorSwitch: SettingSwitchGroupView = view.findViewById(missingId) ?: return@run
            missingId = R.id.humiditySlider
            val humiditySlider: SettingRangeSliderView = view.findViewById(missingId) ?: return@run
            missingId = R.id.temperatureSlider
            val temperatureSlider: SettingRangeSliderView = view.findViewById(missingId) ?: return@run
            missingId = R.id.crossDetectImage
            val crossDetectImage: ImageView = view.findViewById(missingId) ?: return@run
            missingId = R.id.cryLayout
            val cryLayout: LinearLayout = view.findViewById(missingId) ?: return@run
            missingId = R.id.sensorLayout
            val sensorLayout: LinearLayout = view.findViewById(missingId) ?: return@run
            missingId = R.id.breathingButton
            val breathingButton: SettingSwitchGroupView = view.findViewById(missingId) ?: return@run
            missingId = R.id.snapcuteButton
            val snapcuteButton: SettingSwitchGroupView = view.findViewById(missingId) ?: return@run
            missingId = R.id.scrollView
            val scrollView: ScrollView = view.findViewById(missingId) ?: return@run
            missingId = R.id.noiseLayout
            if (view.findViewById<View>(missingId) == null) return@run

            // The layout root must be a LinearLayout; otherwise the cast throws.
            val root = view as LinearLayout
            binding = FragmentDetectFeatureBinding.bind(root)
            return root
        }
        throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(missingId))
    }

    /**
     * Drops the binding, so the update methods and coroutines, which all check it, stop touching
     * views once the view is gone.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    /**
     * Wires listeners to every section, then fills all four sections from the cached setting
     * without animation.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The host must be an ActionBarBaseActivity; otherwise the cast throws.
        val actionBarActivity = activity as ActionBarBaseActivity

        actionBarActivity.toolbarHelper.setTitle(getString(R.string.virtual_wall))

        // The breathing button shows only for an owner or admin of a camera with a breathing
        // monitor. Any exception, including a null camera failing the !! check, counts as false
        // and hides the button.
        viewModel.babyCameraLiveData.observe(
            viewLifecycleOwner,
            { babyCamera ->
                val showButton = try {
                    (babyCamera!!.isOwner() || babyCamera.isAdmin()) && babyCamera.hasBreathingMonitor()
                } catch (e: Exception) {
                    false
                }

                if (binding != null) {
                    if (showButton) {
                        binding!!.breathingButton.visibility = View.VISIBLE
                        binding!!.breathingButton.setOnClickListener(
                            ClickRouter(
                                this@DetectFeatureFragment,
                                10
                            )
                        )
                    } else {
                        binding!!.breathingButton.visibility = View.GONE
                    }
                }

                // Same rule for the snapshot button, using hasSnapcute instead of
                // hasBreathingMonitor.
                val showSnapshotBtn = try {
                    (babyCamera!!.isOwner() || babyCamera.isAdmin()) && babyCamera.hasSnapcute()
                } catch (e: Exception) {
                    false
                }
                if (binding != null) {
                    if (showSnapshotBtn) {
                        binding!!.snapcuteButton.visibility = View.VISIBLE
                        binding!!.snapcuteButton.setOnClickListener(ViewClickHandler(this@DetectFeatureFragment, 14))
                    } else {
                        binding!!.snapcuteButton.visibility = View.GONE
                    }
                }

            })

        binding?.apply {
            cryDetectSwitch.setCheckedListener(this@DetectFeatureFragment)
            cryDetectSwitch.setConfirmListener(this@DetectFeatureFragment)
            crySensitivity.setSettingOptionsCheckListener(CarePageSubscription(this@DetectFeatureFragment))
        }

        binding?.apply {
            virtualWall.setDrawLayoutBound(false)
            virtualWall.setChangeListener(DispatchListener(this, 4))
            virtualWallSwitch.setCheckedListener(this@DetectFeatureFragment)
            virtualWallSwitch.setConfirmListener(this@DetectFeatureFragment)
        }

        binding?.apply {
            sensorSwitch.setCheckedListener(this@DetectFeatureFragment)
            sensorSwitch.setConfirmListener(this@DetectFeatureFragment)
            // The sensor switch shows either its toggle or a feature button. With a bound sensor
            // name the toggle shows; otherwise the feature button shows, and its clicks go to
            // ClickDispatcher.
            val featureButton = sensorSwitch.getFeatureButton()
            featureButton.setText(R.string.sensor_feature_button)
            featureButton.setOnClickListener(
                ClickDispatcher(
                    this@DetectFeatureFragment,
                    10
                )
            )
            if (hasCameraName()) {
                sensorSwitch.getFeatureButton().visibility = View.GONE
                sensorSwitch.toggleSwitch.visibility = View.VISIBLE
            } else {
                sensorSwitch.getFeatureButton().visibility = View.VISIBLE
                sensorSwitch.toggleSwitch.visibility = View.GONE
            }
            sensorLayout.visibility = if (hasCameraName()) View.VISIBLE else View.GONE

            // One listener instance serves both range sliders.
            val rangeListener = SensorRangeChangeListener(this@DetectFeatureFragment)
            temperatureSlider.setListener(rangeListener)
            humiditySlider.setListener(rangeListener)

            airQualityOptions.setSettingOptionsCheckListener(AirQualityCheckListener(this@DetectFeatureFragment))
        }

        binding?.apply {
            noiseSwitch.setCheckedListener(this@DetectFeatureFragment)
            noiseSwitch.setConfirmListener(this@DetectFeatureFragment)
            noiseSlider.setOnChangeListener(NoiseChangeListener(this@DetectFeatureFragment))
        }

        // First fill uses animate false; uiSetup repeats the same four calls with animation after
        // a reload.
        updateCryDetect()
        updateCrossDetect()
        updateSensorInfo(false)
        updateNoiseDetect(false)
    }

    /**
     * Returns null when cameraUid is null; otherwise returns whatever the repository holds for
     * that uid.
     */
    private fun getCamSetting(): CamSetting? {
        val camSettingService = getDetectService()
        val uid = cameraUid ?: return null

        return camSettingService.getCamSetting(uid)
    }

    @JvmName("detectServiceRepository")
    private fun getDetectService(): CamSettingRepository = detectService

    /**
     * Handles a section's confirm action, where type is the switch's view id. Each branch records
     * activeOption, stores a copy of the cached setting carrying the new values in
     * editedCamSettingMap, and sends a parameter map for the uid.
     */
    override fun onSave(view: View, type: Int) {
        when (type) {
            R.id.virtualWallSwitch -> {
                activeOption = OPT_SEAT
                val currentBinding = binding ?: return
                // Corners are read as ratios and joined into four edges: line1 is the top edge
                // (left top to right top), line2 the left, line3 the bottom and line4 the right.
                val leftTopXRatio: Float = currentBinding.virtualWall.getLeftTopRatioX()
                val leftTopYRatio: Float = currentBinding.virtualWall.getLeftTopRatioY()
                val leftBottomXRatio: Float = currentBinding.virtualWall.getLeftBottomRatioX()
                val leftBottomYRatio: Float = currentBinding.virtualWall.getLeftBottomRatioY()
                val rightTopXRatio: Float = currentBinding.virtualWall.getRightTopRatioX()
                val rightTopYRatio: Float = currentBinding.virtualWall.getRightTopRatioY()
                val rightBottomXRatio: Float = currentBinding.virtualWall.getRightBottomRatioX()
                val rightBottomYRatio: Float = currentBinding.virtualWall.getRightBottomRatioY()

                val newSetting = CamSetting().apply {
                    virtualWallLine1 = joinRatios(
                        leftTopXRatio,
                        leftTopYRatio,
                        rightTopXRatio,
                        rightTopYRatio
                    )
                    virtualWallLine2 = joinRatios(
                        leftTopXRatio,
                        leftTopYRatio,
                        leftBottomXRatio,
                        leftBottomYRatio
                    )
                    virtualWallLine3 = joinRatios(
                        leftBottomXRatio,
                        leftBottomYRatio,
                        rightBottomXRatio,
                        rightBottomYRatio
                    )
                    virtualWallLine4 = joinRatios(
                        rightTopXRatio,
                        rightTopYRatio,
                        rightBottomXRatio,
                        rightBottomYRatio
                    )
                }

                clearNotice()
                // cameraUid!! throws if the uid is null.
                val uid = cameraUid!!

                val s = getDetectService()
                // The cached setting is copied rather than changed in place, and only the four
                // wall lines differ in the copy.
                s.editedCamSettingMap[uid] =
                    CamSetting(s.getCamSetting(uid)).apply {
                        virtualWallLine1 = newSetting.virtualWallLine1
                        virtualWallLine2 = newSetting.virtualWallLine2
                        virtualWallLine3 = newSetting.virtualWallLine3
                        virtualWallLine4 = newSetting.virtualWallLine4
                    }
                val params = HashMap<String, Any>()
                params["vw_line1"] = newSetting.virtualWallLine1
                params["vw_line2"] = newSetting.virtualWallLine2
                params["vw_line3"] = newSetting.virtualWallLine3
                params["vw_line4"] = newSetting.virtualWallLine4
                // vw_on is added from the cached setting when one exists, so the send carries the
                // current on state along with the new lines.
                s.getCamSetting(uid)?.let {
                    params["vw_on"] = it.virtualWallOn
                }
                s.apiClient.sendCamSetting(uid, params)
            }

            R.id.sensorSwitch -> {
                activeOption = OPT_ENV
                val newSetting = CamSetting()

                val tempUnit =
                    getStringPrefOrDefault(context, "settings_temp_unit", "1").toInt()
                var minT = binding!!.temperatureSlider.getMinValue().toFloat()
                var maxT = binding!!.temperatureSlider.getMaxValue().toFloat()
                var humMin = binding!!.humiditySlider.getMinValue()
                var hunMax = binding!!.humiditySlider.getMaxValue()
                val airQuality = binding!!.airQualityOptions.selectedIndex

                // Fahrenheit
                if (tempUnit == 2) {
                    // Slider values are in the display unit, so with the Fahrenheit preference
                    // they are converted back to Celsius before saving; for example, 77 becomes
                    // (77 - 32) * 5 / 9 = 25.
                    maxT = ((maxT - 32.0) * 5.0 / 9.0).toFloat()
                    minT = ((minT - 32.0) * 5.0 / 9.0).toFloat()
                }
                newSetting.apply {
                    temperatureMin = minT // min
                    temperatureMax = maxT // max
                    humidityMin = humMin // min
                    humidityMax = hunMax // max
                    // selectedIndex picks the limit: 0 gives 600 and 1 gives 200. Any other index
                    // throws ArrayIndexOutOfBoundsException.
                    airQualityLimit = airQualityValues[airQuality] // airQuality
                }

                clearNotice()
                val uid = cameraUid!!

                val s = getDetectService()
                s.editedCamSettingMap[uid] =
                    CamSetting(s.getCamSetting(uid)).apply {
                        temperatureMax = newSetting.temperatureMax
                        temperatureMin = newSetting.temperatureMin
                        humidityMax = newSetting.humidityMax
                        humidityMin = newSetting.humidityMin
                        airQualityLimit = newSetting.airQualityLimit
                    }
                val params = HashMap<String, Any>()

                params["sensor_humidity_max"] = newSetting.humidityMax
                params["sensor_humidity_min"] = newSetting.humidityMin
                params["sensor_temperature_max"] = newSetting.temperatureMax
                params["sensor_temperature_min"] = newSetting.temperatureMin
                params["sensor_air_quality"] = newSetting.airQualityLimit
                // keep noise setting
                s.getCamSetting(uid)?.let {
                    params["sensor_noise"] = it.noiseLimit
                } ?: run {
                    // Without a cached setting, the noise parameter sent alongside the thresholds
                    // is 80.
                    params["sensor_noise"] = 80
                }

                s.apiClient.sendCamSetting(uid, params)
            }

            R.id.noiseSwitch -> {
                activeOption = OPT_NOISE

                clearNotice()
                val uid = cameraUid!!

                val s = getDetectService()
                // Sends the new noise limit together with the cached humidity, temperature and
                // air-quality thresholds, the same keys the sensor branch sends. Without a cached
                // setting, only sensor_noise is sent.
                val noise = binding!!.noiseSlider.getValue()
                s.editedCamSettingMap[uid] = CamSetting(s.getCamSetting(uid)).apply { noiseLimit = noise }
                val params = HashMap<String, Any>()
                params["sensor_noise"] = noise
                s.getCamSetting(uid)?.let {
                    params["sensor_humidity_max"] = it.humidityMax
                    params["sensor_humidity_min"] = it.humidityMin
                    params["sensor_temperature_max"] = it.temperatureMax
                    params["sensor_temperature_min"] = it.temperatureMin
                    params["sensor_air_quality"] = it.airQualityLimit
                }
                s.apiClient.sendCamSetting(uid, params)
            }

            R.id.cryDetectSwitch -> {
                activeOption = OPT_CRY

                clearNotice()
                val currentBinding = binding ?: return
                val uid = cameraUid!!

                val s = getDetectService()
                // selectedIndex maps through sensitivityLevels, so option 0 stores 2.0f. Only the
                // sensitivity is sent, not the on state.
                val sensitivity = sensitivityLevels[currentBinding.crySensitivity.selectedIndex].toFloat()
                s.editedCamSettingMap[uid] = CamSetting(s.getCamSetting(uid)).apply { crydetectorSensitivity = sensitivity }
                val params = HashMap<String, Any>()
                params["crydetector_sensitivity"] = sensitivity
                s.apiClient.sendCamSetting(uid, params)
            }
        }
    }

    /**
     * Undoes the on-screen edit by reloading that section from the cached setting; nothing is
     * sent.
     */
    override fun onCancel(view: View, type: Int) {
        when (type) {
            R.id.noiseSwitch -> updateNoiseDetect(true)
            R.id.virtualWallSwitch -> updateCrossDetect()
            R.id.sensorSwitch -> updateSensorInfo(true)
            R.id.cryDetectSwitch -> updateCryDetect()
        }
    }

    /**
     * Handles a switch toggle. Each branch stores a copy of the cached setting with the new on
     * flag as 1 or 0 in editedCamSettingMap, while the send carries the flag as a boolean.
     */
    override fun onChecked(type: Int, isChecked: Boolean) {
        when (type) {
            R.id.virtualWallSwitch -> {
                activeOption = OPT_SEAT

                clearNotice()
                val uid = cameraUid!!

                val s = getDetectService()
                s.editedCamSettingMap[uid] = CamSetting(s.getCamSetting(uid)).apply { virtualWallOn = if (isChecked) 1 else 0 }
                val params = HashMap<String, Any>()
                params["vw_on"] = isChecked
                // Turning the wall on also sends the four lines from the copy just stored; turning
                // it off sends vw_on alone.
                if (isChecked) {
                    s.editedCamSettingMap[uid]?.let {
                        params["vw_line1"] = it.virtualWallLine1
                        params["vw_line2"] = it.virtualWallLine2
                        params["vw_line3"] = it.virtualWallLine3
                        params["vw_line4"] = it.virtualWallLine4
                    }
                }
                s.apiClient.sendCamSetting(uid, params)
            }
            R.id.sensorSwitch -> {
                activeOption = OPT_ENV

                clearNotice()
                val uid = cameraUid!!

                val s = getDetectService()
                s.editedCamSettingMap[uid] = CamSetting(s.getCamSetting(uid)).apply { sensorOn = if (isChecked) 1 else 0 }
                val params = HashMap<String, Any>()
                params["sensor_on"] = isChecked
                s.apiClient.sendCamSetting(uid, params)
            }
            R.id.noiseSwitch -> {
                activeOption = OPT_NOISE

                clearNotice()
                val uid = cameraUid!!

                val s = getDetectService()
                s.editedCamSettingMap[uid] = CamSetting(s.getCamSetting(uid)).apply { noiseDetectOn = if (isChecked) 1 else 0 }
                val params = HashMap<String, Any>()
                params["noise_on"] = isChecked
                s.apiClient.sendCamSetting(uid, params)
            }
            R.id.cryDetectSwitch -> {
                activeOption = OPT_CRY

                clearNotice()
                val uid = cameraUid!!

                val s = getDetectService()
                s.editedCamSettingMap[uid] = CamSetting(s.getCamSetting(uid)).apply { cryDetectOn = if (isChecked) 1 else 0 }
                val params = HashMap<String, Any>()
                params["cry_on"] = isChecked
                s.apiClient.sendCamSetting(uid, params)
            }
        }
    }

    /**
     * Joins with Float.toString, so 0.1f, 0.2f, 0.9f, 0.2f becomes "0.1,0.2,0.9,0.2", which
     * updateCrossDetect splits and parses back.
     */
    private fun joinRatios(startX: Float, startY: Float, endX: Float, endY: Float): String {
        return "$startX,$startY,$endX,$endY"
    }

    /**
     * Launches in the view's lifecycle scope, so the request is cancelled with the view.
     * viewLifecycleOwner throws if no view exists when this is called.
     */
    private fun requestNotificationPermission() {
        viewLifecycleOwner.lifecycleScope.launch {
            notificationPermission.request(33)
        }
    }

    /**
     * Called before each send in onSave and onChecked.
     */
    private fun clearNotice() {
        DialogHelper.showDialog(context, "")
    }

}
