/*
 * Shows a camera's timeline in a RecyclerView whose rows draw date, event, motion, noise and
 * record tracks plus a snapshot thumbnail, all driven by a CameraViewModel shared with the host
 * activity. onActivityCreated registers LiveData observers and click listeners, attaches the
 * adapter and sets up pull-to-refresh. Most of the behaviour sits in helper classes that receive
 * this fragment or the view model. Between onStart and onStop the fragment reacts to event-filter
 * preference changes by rebuilding the items, reloads data on a ten-minute timer, and reloads
 * events when a local push broadcast names the same camera. Views are found anew on each access
 * through getters on the current view.
 */
package com.teltavio.lollipop.cameraview

import android.animation.ObjectAnimator
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import app.melvavex.ScreenStateObserver
import app.melvavex.ViewStateObserver
import app.melvavex.ViewStateObserver2
import app.melvavex.LiveDataObserver
import app.melvavex.LiveDataObserver2
import app.camera.dialog.ObserverDispatcher
import app.camera.dialog.UrlCacheKey
import app.cameraview.CameraViewModel
import app.cameraview.refreshCameraViewModelCoroutine
import app.cameraview.EventListObserver
import app.cameraview.refreshEventCoroutine
import app.cameraview.TimelineCareClickListener
import app.cameraview.TimelineClickListener
import app.cameraview.TimelineFilterClickListener
import app.cameraview.TimelineItemInfo
import app.cameraview.TimelineLiveDataObserver
import app.cameraview.TimelineObserver
import app.cameraview.TimelineObserver2
import app.cameraview.TimelineTouchListener
import app.listeners.ClickDispatcher2
import app.listeners.ViewClickDispatcher
import app.media.AppUtils
import com.teltavio.lollipop.R
import com.teltavio.lollipop.cameraview.timeline.DateItemView
import com.teltavio.lollipop.cameraview.timeline.EventItemView
import com.teltavio.lollipop.cameraview.timeline.MotionItemView
import com.teltavio.lollipop.cameraview.timeline.NoiseItemView
import com.teltavio.lollipop.cameraview.timeline.RecordItemView
import org.koin.androidx.viewmodel.ext.android.activityViewModel
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.teltavio.lollipop.cameraview.timeline.TimelineRecyclerView
import java.util.Timer
import java.util.TimerTask
import com.bumptech.glide.Glide

class TimelineFragment : Fragment(), SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Scoped to the activity, so the host activity and its other fragments get the same instance.
     */
    val viewModel: CameraViewModel by activityViewModel()

    /**
     * Assigned in onActivityCreated; onConfigurationChanged uses it and relies on that having run.
     */
    lateinit var viewAdapter: TimelineAdapter
    var animator: ObjectAnimator? = null
    /**
     * Created in onStart and cancelled in onStop; a cancelled Timer can't be rescheduled, so every
     * start builds a new one.
     */
    private var refreshTimer: Timer? = null

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        viewModel.run {
            // Inside run a bare this is the view model, so helpers such as EventListObserver get
            // the view model while others get the fragment by name. Binding to viewLifecycleOwner
            // removes these observers with the view, so a recreated view does not stack duplicates
            // on the shared view model.
            isLoading.observe(viewLifecycleOwner, ObserverDispatcher(this@TimelineFragment, 3))
            eventData().observe(viewLifecycleOwner, EventListObserver(this, 0))

            motionData().observe(viewLifecycleOwner, LiveDataObserver(this, 3))
            crossData().observe(viewLifecycleOwner, ObserverDispatcher(this, 4))
            natureData().observe(viewLifecycleOwner, EventListObserver(this, 1))

            filterData().observe(viewLifecycleOwner, ViewStateObserver2(this, this@TimelineFragment, 2))
            isMomentMode.observe(viewLifecycleOwner, ViewStateObserver(this@TimelineFragment, this, 1))
            timelineItems4.observe(viewLifecycleOwner, ScreenStateObserver(this@TimelineFragment, this, 4))
            timelinePosition.observe(viewLifecycleOwner, TimelineObserver2(this@TimelineFragment, this))
            currentTimeText.observe(viewLifecycleOwner, TimelineLiveDataObserver(this@TimelineFragment, 2))
            currentDate.observe(viewLifecycleOwner, TimelineLiveDataObserver(this@TimelineFragment, 0))
            currentEvent.observe(viewLifecycleOwner, TimelineObserver(this@TimelineFragment, 0))
            motionIconVisibility.observe(viewLifecycleOwner, LiveDataObserver2(this@TimelineFragment, 3))
            noiseIconVisibility.observe(viewLifecycleOwner, LiveDataObserver(this@TimelineFragment, 2))
            stepIndex.observe(viewLifecycleOwner, TimelineObserver2(this, this@TimelineFragment))
            displayState.observe(viewLifecycleOwner, TimelineLiveDataObserver(this@TimelineFragment, 1))
            buttonState.observe(viewLifecycleOwner, TimelineObserver(this@TimelineFragment, 1))
        }

        // LiveData delivers values only once viewLifecycleOwner is started, which is after this
        // method returns, so viewAdapter is set before any observer above runs.
        viewAdapter = TimelineAdapter()
        layout_swipe_refresh.setOnRefreshListener {
            // A pull reloads the timeline data; the spinner stops once the reload has started.
            viewModel.launchDataLoad { viewModel.refreshCameraViewModelCoroutine() }
            layout_swipe_refresh.isRefreshing = false
        }
        recycler_view_timeline.apply {
            // A fixed size lets RecyclerView skip measuring itself again when the adapter's
            // contents change.
            setHasFixedSize(true)
            adapter = viewAdapter
            // The view model itself serves as the recycler view's listener, so it has to be of
            // that listener type.
            listener = viewModel
            setOnTouchListener(TimelineTouchListener(this@TimelineFragment))
        }

        val preferences = AppUtils.getPrefs(requireContext())
        // Sets the icon once here; later changes reach it through onSharedPreferenceChanged while
        // the fragment is started.
        updateFilterIcon(preferences)
        button_next_event.setOnClickListener(TimelineFilterClickListener(this@TimelineFragment, 0))
        button_previous_event.setOnClickListener(TimelineClickListener(this@TimelineFragment, 0))
        button_zoom_in.setOnClickListener(TimelineCareClickListener(this@TimelineFragment, 0))
        button_zoom_out.setOnClickListener(ViewClickDispatcher(this@TimelineFragment, 18))
        // view_event_filter is nullable, so layouts without that view simply skip this listener.
        view_event_filter?.setOnClickListener(TimelineFilterClickListener(this@TimelineFragment, 1))
        button_event.setOnClickListener(ClickDispatcher2(this@TimelineFragment, 17))
        button_moment.setOnClickListener(TimelineClickListener(this@TimelineFragment, 1))
        button_learn_more.setOnClickListener(TimelineCareClickListener(this, 1))
    }

    /**
     * Only the listed filter keys act; any other key or a null key does nothing. On a match the
     * items are rebuilt before the position is recomputed against them, and the icon is refreshed
     * only if preferences is non-null.
     */
    override fun onSharedPreferenceChanged(preferences: SharedPreferences?, key: String?) {
        when (key) {
            "EVENT_FILTER_NOISE",
            "EVENT_FILTER_TEMPERATURE",
            "EVENT_FILTER_HUMIDITY",
            "EVENT_FILTER_AIR_QUALITY",
            "EVENT_FILTER_CRYING",
            "EVENT_FILTER_BREATHING",
            "EVENT_FILTER_CROSSING",
            "MOMENT_FILTER_NOISE",
            "MOMENT_FILTER_ACTIVITY" -> {
                viewModel.run {
                    composeItems()
                    updateTimelinePosition()
                }
                preferences?.let { updateFilterIcon(it) }
            }
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Rows depend on orientation (thumbnail or block shown only in portrait), so every row is
        // bound again.
        viewAdapter.notifyDataSetChanged()
    }

    override fun onStart() {
        super.onStart()
        // Paired with the removal in onStop, so preference changes are handled only while the
        // fragment is started.
        AppUtils.registerPrefListener(context, this)
        refreshTimer = Timer().apply {
            // A delay of 0 runs the first reload at once on start, then every 600000 ms. TimerTask
            // runs on the timer's own background thread, not the main thread.
            scheduleAtFixedRate(object : TimerTask() {
                override fun run() {
                    viewModel.launchDataLoad { viewModel.refreshCameraViewModelCoroutine() }
                }
            }, 0, 600000L) // refresh every 10 mins.
        }
        // Paired with unregisterReceiver in onStop; until then, local "received_push_event"
        // broadcasts reach receiver.
        LocalBroadcastManager.getInstance(requireContext()).registerReceiver(receiver, IntentFilter("received_push_event"))
    }

    override fun onStop() {
        super.onStop()
        AppUtils.unregisterPrefListener(context, this)
        refreshTimer?.cancel()
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(receiver)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {

        val view = inflater.inflate(R.layout.fragment_timeline, container, false)

        return view
    }

    /**
     * Inner class so that binding can read the fragment's resources and bind Glide loads to the
     * fragment's lifecycle.
     */
    inner class TimelineAdapter : RecyclerView.Adapter<TimelineAdapter.TimelineViewHolder>() {

        /**
         * Set from outside the adapter; getItemCount reports 0 until then, so no row is bound
         * before it is set.
         */
        lateinit var items: List<TimelineItemInfo>

        inner class TimelineViewHolder(v: View) : RecyclerView.ViewHolder(v)

        override fun getItemCount() = if (this::items.isInitialized) items.size else 0

        /**
         * Every row uses the same layout; viewType is ignored.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TimelineViewHolder {

            val v = LayoutInflater.from(parent.context).inflate(R.layout.timeline_item, parent, false)
            return TimelineViewHolder(v)
        }

        /**
         * Each track view gets the row's interval and startTime, and every track except the date
         * one also gets its own list. invalidate() forces a redraw, since a recycled holder may
         * still show another position. Each lookup tolerates a missing view by skipping it.
         */
        override fun onBindViewHolder(holder: TimelineViewHolder, position: Int) {

            val v = holder.itemView

            // Date Item
            v.findViewById<DateItemView>(R.id.item_date)?.run {
                interval = items[position].interval
                startTime = items[position].startTime
                invalidate()
            }

            // Event Item
            v.findViewById<EventItemView>(R.id.item_event)?.run {
                interval = items[position].interval
                startTime = items[position].startTime
                list = items[position].eventList
                invalidate()
            }

            // Motion Item
            v.findViewById<MotionItemView>(R.id.item_motion)?.run {
                interval = items[position].interval
                startTime = items[position].startTime
                list = items[position].motionList
                invalidate()
            }

            // Noise Item
            v.findViewById<NoiseItemView>(R.id.item_noise)?.run {
                interval = items[position].interval
                startTime = items[position].startTime
                list = items[position].noiseList
                invalidate()
            }

            // Record Item
            v.findViewById<RecordItemView>(R.id.item_record)?.run {
                interval = items[position].interval
                startTime = items[position].startTime
                list = items[position].recordList
                invalidate()
            }

            // Video Thumbnail
            v.findViewById<ImageView>(R.id.view_thumbnail)?.run {
                if (this@TimelineFragment.resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
                    visibility = View.VISIBLE
                    // A snapshot that is null or has a null or empty url gives a null model, so
                    // Glide shows the placeholder and clears any earlier load in this recycled
                    // view; otherwise the url is wrapped in UrlCacheKey.
                    Glide.with(this@TimelineFragment).load(items[position].snapshot?.let {
                        if (it.url.isNullOrEmpty()) null
                        else UrlCacheKey(it.url!!)
                    }).transform(RoundedCorners((resources.displayMetrics.density * 6).toInt())).placeholder(R.drawable.ic_player_video_default_small).into(this)
                } else {
                    visibility = View.GONE
                }
            }

            // Block shown in portrait when there is no thumbnail
            v.findViewById<ImageView>(R.id.view_block)?.run {
                // Visible only in portrait when the snapshot url is missing or empty, the case
                // where the thumbnail shows only the placeholder.
                visibility = if (this@TimelineFragment.resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT &&
                        items[position].snapshot?.url.isNullOrEmpty()) View.VISIBLE
                else View.GONE
            }
        }
    }

    /**
     * Uses the default icon when every filter of the active mode is on (a missing key counts as
     * on), and the selected icon otherwise. A null mode counts as event mode, which checks all
     * seven EVENT_FILTER keys; moment mode checks the two MOMENT_FILTER keys. Example: in moment
     * mode with MOMENT_FILTER_NOISE false, the first test fails because the mode is moment, the
     * second fails on that key, so the selected icon shows.
     */
    fun updateFilterIcon(preferences: SharedPreferences) {
        view_event_filter?.let {
            val momentSelected = viewModel.isMomentMode.value == true
            if (!momentSelected &&
                    preferences.getBoolean("EVENT_FILTER_NOISE", true) &&
                    preferences.getBoolean("EVENT_FILTER_TEMPERATURE", true) &&
                    preferences.getBoolean("EVENT_FILTER_HUMIDITY", true) &&
                    preferences.getBoolean("EVENT_FILTER_AIR_QUALITY", true) &&
                    preferences.getBoolean("EVENT_FILTER_CRYING", true) &&
                    preferences.getBoolean("EVENT_FILTER_BREATHING", true) &&
                    preferences.getBoolean("EVENT_FILTER_CROSSING", true)) {
                // All filter are selected. Set icon to be default.
                it.setImageResource(R.drawable.bg_cloud_event_default)
            } else {
                if (viewModel.isMomentMode.value == true &&
                        preferences.getBoolean("MOMENT_FILTER_ACTIVITY", true) &&
                        preferences.getBoolean("MOMENT_FILTER_NOISE", true)) {
                    // All filter are selected. Set icon to be default.
                    it.setImageResource(R.drawable.bg_cloud_event_default)
                } else {
                    // Some filter are selected. Set icon to be *.
                    it.setImageResource(R.drawable.bg_cloud_event_selected)
                }
            }
        }
    }

    /**
     * Reloads only events, and only for a broadcast whose camera_id equals the view model's
     * cameraId; a missing extra gives null, which matches only a null cameraId.
     */
    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            val cameraId = intent?.getStringExtra("camera_id")
            if (viewModel.cameraId == cameraId)
                viewModel.launchDataLoad { viewModel.refreshEventCoroutine() }
        }
    }

    // The fragment_timeline views, looked up in the current view (null without one).
    private val layout_swipe_refresh get() = view?.findViewById<SwipeRefreshLayout>(R.id.layout_swipe_refresh)!!
    /**
     * Every access runs findViewById again. The !! getters throw NullPointerException when there
     * is no view, for example before onCreateView or after the view is destroyed;
     * view_event_filter returns null instead.
     */
    private val recycler_view_timeline get() = view?.findViewById<TimelineRecyclerView>(R.id.recycler_view_timeline)!!
    private val button_next_event get() = view?.findViewById<ImageView>(R.id.button_next_event)!!
    private val button_previous_event get() = view?.findViewById<ImageView>(R.id.button_previous_event)!!
    private val button_zoom_in get() = view?.findViewById<ImageView>(R.id.button_zoom_in)!!
    private val button_zoom_out get() = view?.findViewById<ImageView>(R.id.button_zoom_out)!!
    private val button_event get() = view?.findViewById<ImageView>(R.id.button_event)!!
    private val button_moment get() = view?.findViewById<ImageView>(R.id.button_moment)!!
    private val button_learn_more get() = view?.findViewById<View>(R.id.button_learn_more)!!
    private val view_event_filter get() = view?.findViewById<ImageView>(R.id.view_event_filter)

    /**
     * Searches the current view on every call and returns null when there is no view or no match;
     * findCachedView just delegates to it.
     */
    fun getCachedView(id: Int): View? = view?.findViewById(id)

    fun findCachedView(id: Int): View? = getCachedView(id)

    companion object
}
