/*
 * Drives one RecyclerView card for breathing monitoring on a single camera. It inflates the card,
 * wires the monitoring switch, the age label and three sleep-position tabs, and follows five
 * CameraViewModel LiveData values through FunctionObserver wrappers that are tied to the row's
 * window attachment. It implements the MessagingManager listener interfaces for switch replies,
 * breath reports, notifications and data messages, and posts each one to the main looper before it
 * touches views. Timers are stored as runnables on the view model's handlers, so a later call can
 * cancel the one already pending. cameraId must be set before any method that sends a message or
 * launches work with it.
 */
package app.breathing.ui

import android.content.Context
import android.content.res.Configuration
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.viewModelScope
import androidx.recyclerview.widget.RecyclerView
import app.cache.net.LottieCache
import app.draridor.WidgetAdapter
import app.cameraview.babyAgeCoroutine
import app.cameraview.breathServerCoroutine
import app.cameraview.BreathingTimeoutRunnable
import app.cameraview.CameraRefreshRunnable
import app.cameraview.CameraViewModel
import app.cameraview.PlayerStartRunnable
import app.cameraview.PositionPostRunnable
import app.breathing.ChartBinder
import com.airbnb.lottie.LottieAnimationView
import com.teltavio.lollipop.R
import com.github.mikephil.charting.charts.BarChart
import com.google.android.material.tabs.TabLayout
import kotlinx.coroutines.launch
import app.listeners.ViewClickHandler
import messaging.MessagingManager
import org.json.JSONException
import org.json.JSONObject
import telemetry.PlaybackEventReporter
import app.media.AppUtils
import app.media.OneShot
import com.teltavio.lollipop.cameraview.CameraActivity

/**
 * The card is inflated with attachToRoot set to false, because RecyclerView attaches item views
 * itself.
 */
class BreathingViewHolder(
    val parent: ViewGroup,
    val widgetAdapter: WidgetAdapter,
    val viewModel: CameraViewModel
) : RecyclerView.ViewHolder(
    LayoutInflater.from(parent.context)
        .inflate(R.layout.row_card_breathing, parent, false)
), MessagingManager.MusicEventListener, MessagingManager.ControlListener,
    MessagingManager.NotificationListener, MessagingManager.DataListener {

    /**
     * Every observe call and the onNotify lookup cast this context, so the row must be inflated
     * from a LifecycleOwner, such as an activity, or the cast throws.
     */
    val context: Context = itemView.context
    /**
     * Read by onSwitchChanged, onControlResult and updateBpmDisplay; reading it before it is
     * assigned throws UninitializedPropertyAccessException.
     */
    lateinit var cameraId: String

    /**
     * Kept as fields so that the same instances can be removed on detach and registered again on
     * attach.
     */
    private val switchObserver = FunctionObserver(BreathingSwitchObserver(this), 0)
    private val toggleObserver = FunctionObserver(BreathingToggleObserver(this), 0)
    private val babyAgeObserver = FunctionObserver(BabyAgeUpdater(this), 0)
    private val historyTimeObserver = FunctionObserver(HistoryTimeObserver(this), 0)
    private val sleepPositionObserver = FunctionObserver(SleepPositionObserver(this), 0)

    /**
     * Each setup step below runs once per holder; later rebinding goes through refreshWidget.
     */
    init {
        itemView.findViewById<SwitchCompat>(R.id.switch_btn)
            .setOnCheckedChangeListener(BreathingSwitchListener(this))
        itemView.findViewById<TextView>(R.id.baby_age)
            .setOnClickListener(ViewClickHandler(this, 23))
        ChartBinder(this).setupChart()

        // Add the three position tabs once, with the middle one selected
        if (itemView.findViewById<TabLayout>(R.id.pose_tab).tabCount <= 0) {
            itemView.findViewById<TabLayout>(R.id.pose_tab).addTab(
                itemView.findViewById<TabLayout>(R.id.pose_tab).newTab(),
                false
            )
            itemView.findViewById<TabLayout>(R.id.pose_tab).addTab(
                itemView.findViewById<TabLayout>(R.id.pose_tab).newTab(),
                true
            )
            itemView.findViewById<TabLayout>(R.id.pose_tab).addTab(
                itemView.findViewById<TabLayout>(R.id.pose_tab).newTab(),
                false
            )

            // Registered inside the tabCount guard, so the listener is added only once, together
            // with the tabs.
            itemView.findViewById<TabLayout>(R.id.pose_tab)
                .addOnTabSelectedListener(SleepPositionTabListener(this))
        }

        // These observers are bound to the context's lifecycle, not to this holder. They are
        // removed while the row is detached from the window and added again when it attaches.
        viewModel.dialogState.observe(
            context as LifecycleOwner,
            switchObserver
        )
        viewModel.snapshotResult.observe(
            context as LifecycleOwner,
            toggleObserver
        )
        viewModel.babyLiveData.observe(context as LifecycleOwner, babyAgeObserver)
        viewModel.seekResult.observe(context as LifecycleOwner, historyTimeObserver)
        viewModel.countByType.observe(
            context as LifecycleOwner,
            sleepPositionObserver
        )
        // LiveData ignores an observe call for an observer already registered with the same owner,
        // so the first attach after the init registrations does not subscribe twice.
        itemView.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) {
                val owner = context as LifecycleOwner
                viewModel.dialogState.observe(owner, switchObserver)
                viewModel.snapshotResult.observe(owner, toggleObserver)
                viewModel.babyLiveData.observe(owner, babyAgeObserver)
                viewModel.seekResult.observe(owner, historyTimeObserver)
                viewModel.countByType.observe(owner, sleepPositionObserver)
            }

            override fun onViewDetachedFromWindow(v: View) {
                viewModel.dialogState.removeObserver(switchObserver)
                viewModel.snapshotResult.removeObserver(toggleObserver)
                viewModel.babyLiveData.removeObserver(babyAgeObserver)
                viewModel.seekResult.removeObserver(historyTimeObserver)
                viewModel.countByType.removeObserver(sleepPositionObserver)
            }
        })
    }

    /**
     * Rebinds the card for the current orientation and makes sure the breathing-server coroutine
     * is running. The chart is rebuilt only when the widget holds exactly one report.
     */
    fun refreshWidget(widget: WidgetBreathing) {
        if (widget.reports.size == 1) {
            ChartBinder(this).setupChart()
        }

        when (context.resources.configuration.orientation) {
            Configuration.ORIENTATION_PORTRAIT -> {
                val constraintSet1 = ConstraintSet()
                // Cloning from the layout resource rather than from the live view restores the XML
                // constraints, which undoes any changes made by applyLandscapeLayout.
                constraintSet1.clone(context, R.layout.row_card_breathing)
                constraintSet1.applyTo(itemView.findViewById<ConstraintLayout>(R.id.top_level_layout))
                itemView.findViewById<SwitchCompat>(R.id.switch_btn).setVisibility(View.VISIBLE)
            }
            Configuration.ORIENTATION_LANDSCAPE -> {
                applyLandscapeLayout()
                // The landscape constraints are applied right away and then once more on the main
                // looper one second later.
                Handler(Looper.getMainLooper()).postDelayed({ applyLandscapeLayout() }, 1000L)
            }
        }
        // A new job is launched only when there is none or the stored one has finished, so
        // repeated refreshes never run two breathServerCoroutine jobs at the same time.
        if (viewModel.loadJob == null || viewModel.loadJob?.isActive != true) {
            viewModel.loadJob =
                viewModel.viewModelScope.launch { viewModel.breathServerCoroutine() }
        }
    }

    /**
     * Unlike hideAnimations, this leaves the switch alone, shows the bpm_no_value placeholder and
     * hides the value and age texts.
     */
    fun showNoData() {
        // Show breathing monitoring defaults when breathing monitoring is not turned on.
        itemView.findViewById<ImageView>(R.id.bpm_no_animation_light)
            .setVisibility(View.GONE)
        itemView.findViewById<ImageView>(R.id.bpm_no_animation_dark)
            .setVisibility(View.GONE)
        itemView.findViewById<LottieAnimationView>(R.id.bpm_animation)
            .setVisibility(View.GONE)
        itemView.findViewById<ImageView>(R.id.bpm_animate_btn_dark)
            .setVisibility(View.GONE)
        itemView.findViewById<ImageView>(R.id.bpm_animate_btn_light_no_value)
            .setVisibility(View.GONE)
        itemView.findViewById<ImageView>(R.id.bpm_animate_btn_light)
            .setVisibility(View.GONE)
        itemView.findViewById<ImageView>(R.id.bpm_no_value).setVisibility(View.VISIBLE)
        itemView.findViewById<TextView>(R.id.bpm_value).setVisibility(View.GONE)
        itemView.findViewById<TextView>(R.id.baby_age).setVisibility(View.GONE)
    }

    /**
     * Hides every breathing image and animation and also the switch, but does not change
     * bpm_no_value, bpm_value or baby_age.
     */
    fun hideAnimations() {
        itemView.findViewById<ImageView>(R.id.bpm_no_animation_light).setVisibility(View.GONE)
        itemView.findViewById<ImageView>(R.id.bpm_no_animation_dark).setVisibility(View.GONE)
        itemView.findViewById<LottieAnimationView>(R.id.bpm_animation).setVisibility(View.GONE)
        itemView.findViewById<ImageView>(R.id.bpm_animate_btn_dark).setVisibility(View.GONE)
        itemView.findViewById<ImageView>(R.id.bpm_animate_btn_light_no_value)
            .setVisibility(View.GONE)
        itemView.findViewById<ImageView>(R.id.bpm_animate_btn_light).setVisibility(View.GONE)
        itemView.findViewById<SwitchCompat>(R.id.switch_btn).setVisibility(View.GONE)
    }

    /**
     * Stacks bpm_value, baby_age and switch_btn vertically and centres them in top_level_layout,
     * then pins bpm_animation to the end of the inner detection layout.
     */
    fun applyLandscapeLayout() {
        val constraintSet = ConstraintSet()
        val top = itemView.findViewById<ConstraintLayout>(R.id.top_level_layout)
        constraintSet.clone(top)
        // In ConstraintSet, 3 is TOP, 4 is BOTTOM, 6 is START, 7 is END, and the target id 0 is
        // the parent.
        constraintSet.clear(R.id.bpm_value)
        val widthInPixels = AppUtils.dpToPx(context, 158)
        constraintSet.constrainWidth(R.id.bpm_value, widthInPixels)
        val heightInPixels = AppUtils.dpToPx(context, 136)
        constraintSet.constrainHeight(R.id.bpm_value, heightInPixels)
        constraintSet.connect(R.id.bpm_value, 3, 0, 3)
        // When the switch is off, the value box is anchored to the parent bottom with a 20 dp
        // margin; when it is on, it sits directly above baby_age.
        if (itemView.findViewById<SwitchCompat>(R.id.switch_btn).isChecked == false) {
            constraintSet.connect(
                R.id.bpm_value,
                4,
                0,
                4,
                AppUtils.dpToPx(context, 20)
            )
        } else {
            constraintSet.connect(R.id.bpm_value, 4, R.id.baby_age, 3)
        }
        // baby_age is placed 20 dp below the value box and above the switch, and is centred
        // horizontally by constraining both its start and its end to the parent.
        constraintSet.clear(R.id.baby_age)
        constraintSet.connect(
            R.id.baby_age,
            3,
            R.id.bpm_value,
            4,
            AppUtils.dpToPx(context, 20)
        )
        constraintSet.connect(R.id.baby_age, 6, 0, 6)
        constraintSet.connect(R.id.baby_age, 7, 0, 7)
        constraintSet.connect(R.id.baby_age, 4, R.id.switch_btn, 3)
        constraintSet.connect(R.id.switch_btn, 6, 0, 6)
        constraintSet.connect(R.id.switch_btn, 7, 0, 7)
        // The switch is centred the same way and placed 20 dp below baby_age, which closes the
        // vertical chain.
        constraintSet.connect(
            R.id.switch_btn,
            3,
            R.id.baby_age,
            4,
            AppUtils.dpToPx(context, 20)
        )
        constraintSet.applyTo(top)
        val constraintSet1 = ConstraintSet()
        val const_breathe_detection =
            itemView.findViewById<ConstraintLayout>(R.id.constraint_layout_breath_detection)
        constraintSet1.clone(const_breathe_detection)
        constraintSet1.connect(
            R.id.bpm_animation,
            7,
            0,
            7,
            AppUtils.dpToPx(context, 16)
        )
        constraintSet1.applyTo(const_breathe_detection)
        // hideAnimations also hides the switch, so the check below decides whether the switch
        // comes back.
        hideAnimations()

        // The switch is shown again only while no reports are stored; with one or more reports, it
        // stays hidden in landscape.
        if (viewModel.cameraAccessRepo.items.size == 0) {
            itemView.findViewById<SwitchCompat>(R.id.switch_btn).setVisibility(View.VISIBLE)
        }
    }


    /**
     * Cancels through removeHideCallback, then posts a new PlayerStartRunnable two minutes (120000
     * ms) later and stores it in mainRunnable. Each onData message calls this again.
     */
    fun restartTimer() {
        viewModel.removeHideCallback()
        val playerStartRunnable = PlayerStartRunnable(context, viewModel)
        viewModel.mainRunnable = playerStartRunnable
        viewModel.uiHandler.postDelayed(playerStartRunnable, 120000L)
    }

    /**
     * The listener is detached while isChecked is set, so a programmatic change does not fire
     * BreathingSwitchListener. A new listener is attached afterwards.
     */
    internal fun setSwitchChecked(isChecked: Boolean) {
        itemView.findViewById<SwitchCompat>(R.id.switch_btn).setOnCheckedChangeListener(null)
        itemView.findViewById<SwitchCompat>(R.id.switch_btn).isChecked = isChecked
        itemView.findViewById<SwitchCompat>(R.id.switch_btn)
            .setOnCheckedChangeListener(BreathingSwitchListener(this))
    }

    /**
     * When the switch is off, the card shows placeholders. When it is on, the card shows the
     * latest stored report, or a static placeholder picked by orientation and night mode if no
     * report is stored. In both cases it then asks for the baby's age.
     */
    fun updateBpmDisplay(isChecked: Boolean) {
        if (isChecked == false) {
            // Show breathing monitoring defaults when breathing monitoring is not turned on.
            showNoData()
        } else {
            // An empty cameraAccessRepo.items means no report has arrived yet.
            if (viewModel.cameraAccessRepo.items.size == 0) {
                when (itemView.resources.configuration.orientation) {
                    Configuration.ORIENTATION_LANDSCAPE -> {
                        hideAnimations()
                    }
                    else -> {
                        // Night mode shows the dark image and dark button; day mode shows the
                        // light image and the light no-value button. All other breathing images
                        // are hidden.
                        if (AppUtils.isNightMode(context)) {
                            itemView.findViewById<ImageView>(R.id.bpm_no_animation_light)
                                .setVisibility(View.GONE)
                            itemView.findViewById<ImageView>(R.id.bpm_no_animation_dark)
                                .setVisibility(View.VISIBLE)
                            itemView.findViewById<LottieAnimationView>(R.id.bpm_animation)
                                .setVisibility(View.GONE)
                            itemView.findViewById<ImageView>(R.id.bpm_animate_btn_dark)
                                .setVisibility(View.VISIBLE)
                            itemView.findViewById<ImageView>(R.id.bpm_animate_btn_light_no_value)
                                .setVisibility(View.GONE)
                            itemView.findViewById<ImageView>(R.id.bpm_animate_btn_light)
                                .setVisibility(View.GONE)
                        } else {
                            itemView.findViewById<ImageView>(R.id.bpm_no_animation_light)
                                .setVisibility(View.VISIBLE)
                            itemView.findViewById<ImageView>(R.id.bpm_no_animation_dark)
                                .setVisibility(View.GONE)
                            itemView.findViewById<LottieAnimationView>(R.id.bpm_animation)
                                .setVisibility(View.GONE)
                            itemView.findViewById<ImageView>(R.id.bpm_animate_btn_dark)
                                .setVisibility(View.GONE)
                            itemView.findViewById<ImageView>(R.id.bpm_animate_btn_light_no_value)
                                .setVisibility(View.VISIBLE)
                            itemView.findViewById<ImageView>(R.id.bpm_animate_btn_light)
                                .setVisibility(View.GONE)
                        }
                    }
                }
                itemView.findViewById<ImageView>(R.id.bpm_no_value).setVisibility(View.VISIBLE)
                itemView.findViewById<TextView>(R.id.bpm_value).setVisibility(View.GONE)
                itemView.findViewById<TextView>(R.id.baby_age).setVisibility(View.VISIBLE)

            } else {
                // The newest report is the last entry, because addReport appends to the end.
                showReport(viewModel.cameraAccessRepo.items[viewModel.cameraAccessRepo.items.lastIndex])
            }
            itemView.findViewById<TextView>(R.id.baby_age).setVisibility(View.VISIBLE)
            // Needs cameraId to be set; the coroutine runs in viewModelScope, so it is not tied to
            // this row.
            viewModel.viewModelScope.launch { viewModel.babyAgeCoroutine(cameraId) }
        }
    }


    /**
     * Rendering of the report is delegated entirely to LottieCache.
     */
    fun showReport(report: BreathingReport) {
        LottieCache(itemView).createView(report).showCardViews()
    }

    /**
     * Showing the history starts a new refresh runnable and a new position runnable, replacing any
     * that are pending. Hiding it cancels both, forgets them, and empties the stored reports and
     * the chart.
     */
    fun setHistoryVisible(isChecked: Boolean) {
        if (isChecked == true) {

            itemView.findViewById<CardView>(R.id.history_view).setVisibility(View.VISIBLE)
            itemView.findViewById<CardView>(R.id.sleep_log_view).setVisibility(View.VISIBLE)

            // A pending runnable is removed before the new one is stored, so at most one refresh
            // and one position runnable from this method are queued at a time.
            val eventRunnable = viewModel.eventRunnable
            if (eventRunnable != null) {
                viewModel.hideHandler.removeCallbacks(eventRunnable)
            }
            // Posted with no delay, so it runs on the handler's next loop instead of waiting.
            val cameraRefreshRunnable = CameraRefreshRunnable(viewModel)
            viewModel.eventRunnable = cameraRefreshRunnable
            viewModel.hideHandler.post(cameraRefreshRunnable)

            val composeRunnable = viewModel.composeRunnable
            if (composeRunnable != null) {
                viewModel.composeHandler.removeCallbacks(composeRunnable)
            }
            val positionPostRunnable = PositionPostRunnable(viewModel)
            viewModel.composeRunnable = positionPostRunnable
            viewModel.composeHandler.post(positionPostRunnable)

        } else {
            itemView.findViewById<CardView>(R.id.history_view).setVisibility(View.GONE)
            itemView.findViewById<CardView>(R.id.sleep_log_view).setVisibility(View.GONE)

            val eventRunnable = viewModel.eventRunnable
            if (eventRunnable != null) {
                viewModel.hideHandler.removeCallbacks(eventRunnable)
            }
            viewModel.eventRunnable = null

            val composeRunnable = viewModel.composeRunnable
            if (composeRunnable != null) {
                viewModel.composeHandler.removeCallbacks(composeRunnable)
            }
            viewModel.composeRunnable = null
            // Clearing the stored reports also sends the next updateBpmDisplay into the
            // placeholder branch.
            viewModel.cameraAccessRepo.items.clear()
            // Only the datasets are emptied; notifyDataSetChanged and invalidate then redraw the
            // empty chart.
            itemView.findViewById<BarChart>(R.id.chart).data.dataSets.clear()
            itemView.findViewById<BarChart>(R.id.chart).notifyDataSetChanged()
            itemView.findViewById<BarChart>(R.id.chart).invalidate()
        }
    }

    /**
     * Appends a report to cameraAccessRepo.items and rebuilds the chart, keeping a sliding window
     * of ten.
     */
    internal fun addReport(report: BreathingReport) {
        val chartBinder = ChartBinder(this)
        chartBinder.entries = viewModel.cameraAccessRepo.items
        // Example: with 9 entries, the report is added and the size becomes 10. With 10 entries,
        // the oldest one at index 0 is dropped first, so the size stays 10.
        if (chartBinder.entries.size < 10) {
            chartBinder.entries.add(report)
        } else {
            chartBinder.entries.removeAt(0)
            chartBinder.entries.add(report)
        }
        chartBinder.setupChart()
    }

    /**
     * Sends the new switch state for cameraId and waits up to 10 s for onMusicEvent to reply.
     */
    internal fun onSwitchChanged(monitorSwitch: CompoundButton, isChecked: Boolean) {
        // The switch stays disabled until a reply with status 1 turns it back on in onMusicEvent.
        monitorSwitch.setEnabled(false)
        // Registers this holder to receive the reply to the message sent next.
        MessagingManager.factory[context].musicListener = this
        MessagingManager.factory[context]
            .sendBreathDetectionSwitch(cameraId, isChecked == true)
        val seekRunnable = viewModel.seekRunnable
        if (seekRunnable != null) {
            viewModel.mainHandler.removeCallbacks(seekRunnable)
        }
        // Replaces any pending timeout. onMusicEvent removes this runnable when a reply arrives;
        // otherwise BreathingTimeoutRunnable runs after 10000 ms.
        val timeoutRunnable = BreathingTimeoutRunnable(viewModel)
        viewModel.seekRunnable = timeoutRunnable
        viewModel.mainHandler.postDelayed(timeoutRunnable, 10000L)
    }

    override fun onMusicEvent(messageType: String, params: JSONObject) {
        params.toString()
        Handler(Looper.getMainLooper()).post {
            // Reply to the breath-detection switch: the 10 s timeout is dropped; status 1 applies
            // the state sent ("on"), any other status reports the service issue and flips the
            // switch back.
            viewModel.seekRunnable?.let { viewModel.mainHandler.removeCallbacks(it) }
            viewModel.seekRunnable = null
            // Example: a result with status 1 and params with on set to 1 produces OneShot(true).
            // A missing result object gives null, which is not 1, so the else branch runs.
            if (params.optJSONObject("result")?.optInt("status") == 1) {
                viewModel.dialogState.value = OneShot(params.optJSONObject("params")?.optInt("on") == 1)
                itemView.findViewById<SwitchCompat>(R.id.switch_btn).isEnabled = true
            } else {
                viewModel.snapshotResult.value = OneShot(true)
            }
        }
    }

    @Throws(JSONException::class)
    override fun onControlResult(params: JSONObject) {
        params.toString()
        PlaybackEventReporter.reporter.reportBreathingSocketEvent(cameraId, "[BreathingViewHolder] onBreathReport() params: " + params)
        // Reports without a result object are dropped after they have been logged. Missing numeric
        // fields fall back to 0 through the opt getters.
        val reportResult = params.optJSONObject("result")
        if (reportResult != null) {
            val timestamp = reportResult.optLong("timestamp")
            val bpm = reportResult.optInt("bpm")
            val state = reportResult.optString("state")
            val center = reportResult.optJSONArray("center")
            val points = ArrayList<Int>()
            if (center != null) {
                for (index in 0 until center.length()) {
                    // Each entry of center is cast to Int, so the array is expected to hold
                    // integers only.
                    points.add(center.get(index) as Int)
                }
            }
            // The parsed values and the raw params are handed to BreathingStateUpdater, which runs
            // on the main looper.
            Handler(Looper.getMainLooper()).post(
                BreathingStateUpdater(
                    state,
                    bpm,
                    points,
                    timestamp,
                    this,
                    params
                )
            )
        }
    }

    /**
     * The indicator is looked up only when the context is a CameraActivity; for any other context,
     * the safe cast makes this a no-op.
     */
    override fun onNotify(params: JSONObject) {
        params.toString()
        Handler(Looper.getMainLooper()).post {
            // No breathing: the chest indicator is hidden.
            (context as? CameraActivity)?.findViewById<LottieAnimationView>(R.id.breathing_indicator_view)?.visibility = View.GONE
        }
    }

    /**
     * Each data message reschedules the two-minute player timer on the main looper.
     */
    override fun onData(params: JSONObject) {
        params.toString()
        Handler(Looper.getMainLooper()).post { restartTimer() }
    }

    /**
     * Cancels the view model's pending hide callback through removeHideCallback.
     */
    fun stop() {
        viewModel.removeHideCallback()
    }


    companion object {

        const val INITIAL_STATE = 0
    }
}
