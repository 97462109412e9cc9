/*
 * Shows the user's cameras as a grid in a RecyclerView. Rows come from a content-provider cursor,
 * are reordered by a saved list of camera ids, and are handed to CameraListAdapter. The data is
 * kept current by three self-reposting handler loops, a content observer, live-query messages,
 * motion events, and callbacks from the bound StreamingService. onStart registers every source,
 * starts the loops and loaders, and binds the service; onStop undoes each of these, while onResume
 * and onPause toggle adapter monitoring and the device-repository listener. The shared cameraItems
 * list is refilled by the loader, reordered by applyCameraOrder, and mutated during drags. The
 * fragment also toggles background play and shows a remote-config promotion button.
 */
package app.cameralist

import android.annotation.SuppressLint
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.ServiceConnection
import android.content.SharedPreferences
import android.content.res.Configuration
import android.database.ContentObserver
import android.database.Cursor
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.Message
import android.os.SystemClock
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewModelScope
import androidx.loader.app.LoaderManager
import androidx.loader.content.CursorLoader
import androidx.loader.content.Loader
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.camera.dialog.DialogHelper
import com.teltavio.lollipop.MainViewModel
import com.teltavio.lollipop.R
import com.teltavio.lollipop.melvavex.BabyInfoActivity
import com.teltavio.lollipop.melvavex.MideNixSelectActivity
import com.teltavio.lollipop.camerasettings.CameraSettingActivity
import com.teltavio.lollipop.camerasettings.usergroup.ShareUserListActivity
import com.teltavio.lollipop.cameraview.CameraActivity
import com.teltavio.lollipop.diagnosis.DetectActivity
import com.teltavio.lollipop.seltavio.SeltaVioActivity
import com.teltavio.lollipop.media.StreamingService
import promotion.PromoFabDialog
import com.teltavio.lollipop.promotion.PromoFabData
import com.teltavio.lollipop.provider.LollipopContent
import com.teltavio.lollipop.sensorhistory.DataHistoryActivity
import com.teltavio.lollipop.veltenia.VelteNiaActivity
import com.bumptech.glide.Glide
import com.google.android.material.button.MaterialButton
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.ktx.Firebase
import com.google.firebase.perf.FirebasePerformance
import com.google.firebase.remoteconfig.ktx.remoteConfig
import com.squareup.moshi.Moshi
import telemetry.PlaybackEventReporter
import app.api.ApiResponse
import app.repository.CamSettingRepository
import app.repository.refreshCamSettings
import app.repository.CameraStatusHub
import app.repository.MotionEventParser
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import messaging.CameraStatus
import org.json.JSONArray
import org.json.JSONObject
import org.koin.android.ext.android.inject
import app.socket.LiveQueryClient
import app.camera.dialog2.CameraDialog
import app.camera.dialog2.CameraOptionsSheet
import app.tutorial.TutorialDialogFragment
import dialog.DropOutDialogFragment
import app.manager.ParsePrimaryUserManager
import app.media.AppUtils
import org.koin.java.KoinJavaComponent
import java.util.concurrent.CopyOnWriteArrayList

/**
 * One instance serves as the listener for the adapter, the option sheets, both loaders, the
 * service connection, the motion parser, the live-query client and the device repository. Most
 * callbacks either open an activity or ask the adapter to rebind one camera.
 */
class CameraListFragment : Fragment(), SharedPreferences.OnSharedPreferenceChangeListener,
        CameraListAdapter.CameraListListener, CameraOptionsSheet.Callbacks,
        CameraDialog.OnCameraSelectedListener, LoaderManager.LoaderCallbacks<Cursor>,
        ServiceConnection, StreamingService.CameraEventListener,
        StreamingService.PipListener, MotionEventParser.MotionListener, LiveQueryClient.MessageListener,
        LiveQueryClient.ConnectionListener, CameraStatusHub.CameraStateListener {

    companion object {
        // Converts dp to pixels with the current display density.
        private fun dpToPx(fragment: CameraListFragment, dp: Int): Int {
            return (fragment.resources.displayMetrics.density * dp).toInt()
        }

        /**
         * Message codes for refreshHandler. Each code reposts itself on its own period: 10
         * minutes, 1 minute and 30 minutes.
         */
        private const val REFRESH_CAMERA = 1
        private const val REFRESH_ATTACHED_CAMERA = 2
        private const val REFRESH_APP_REQUEST = 3

        /**
         * onCreateLoader and onLoadFinished dispatch on these ids, so the two must stay distinct.
         */
        private const val LOADER_CAMERA_RECORDS = 1000
        private const val LOADER_CAM_SETTINGS = 1012

        /**
         * Adapter view type for camera cards. Any other type, such as the header at position 0,
         * spans the full row and cannot be dragged.
         */
        private const val VIEW_TYPE_CAMERA = 0
        /**
         * Preference key holding the saved order, written by the drag callback and read by
         * applyCameraOrder. onSharedPreferenceChanged reacts to changes of this key.
         */
        private const val CAMERA_ORDER_KEY = "camera_order"
    }

    /**
     * Scoped to the activity, so this fragment shares the instance with its host.
     */
    val viewModel by activityViewModels<MainViewModel>()
    private val lazyCameraStore: CamSettingRepository by inject()
    private lateinit var mCameraListView: RecyclerView
    /**
     * Null until onViewCreated creates it, so every use goes through a null check.
     */
    internal var adapter: CameraListAdapter? = null
    /**
     * Set in onServiceConnected and cleared in onStop; it stays null whenever the service is not
     * bound.
     */
    var streamingService: StreamingService? = null
    /**
     * True while ItemTouchHelper holds a dragged card. While it is true, applyCameraOrder does not
     * push the list to the adapter, so the adapter's positions keep matching the drag.
     */
    private var isDragging: Boolean = false
    /**
     * Views found by id, valid for one view lifetime only. onDestroyView clears the map so views
     * from an earlier view are never returned.
     */
    private val viewCache = mutableMapOf<Int, View>()

    /**
     * Copy-on-write, so the forEach in refreshHandler iterates a snapshot while the loader or the
     * drag callback changes the list.
     */
    private val cameraItems = CopyOnWriteArrayList<CameraRecord>()
    /**
     * Runs on the main looper. Each case first drops pending messages of its own code, so a repeat
     * send restarts that loop's period instead of starting a second loop. Example: onStart runs
     * REFRESH_CAMERA at t=0 and the next run is due at 10 min; an onMessage at 3 min moves it to
     * 13 min.
     */
    val refreshHandler = @SuppressLint("HandlerLeak")
    object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                REFRESH_CAMERA -> {
                    removeMessages(REFRESH_CAMERA)
                    viewModel.refreshAllCameras()
                    (findCachedViewById(R.id.swipe_refresh) as SwipeRefreshLayout?)?.isRefreshing = false
                    // 10 × 60 × 1000 = 600000 ms, the same delay onMessage uses.
                    sendEmptyMessageDelayed(REFRESH_CAMERA, 10L * 60 * 1000)
                }
                REFRESH_ATTACHED_CAMERA -> {
                    removeMessages(REFRESH_ATTACHED_CAMERA)
                    cameraItems.forEach {
                        // Asks for a per-camera refresh of every listed camera once a minute.
                        viewModel.deviceRepository.refreshCamera(it.cameraUid)
                    }
                    sendEmptyMessageDelayed(REFRESH_ATTACHED_CAMERA, 60 * 1000L)
                }
                REFRESH_APP_REQUEST -> {
                    removeMessages(REFRESH_APP_REQUEST)
                    // When the service is not bound, this round does nothing but the loop still
                    // reposts.
                    streamingService?.refreshCamera()
                    // trigger every half an hour
                    sendEmptyMessageDelayed(REFRESH_APP_REQUEST, 30L * 60 * 1000)
                }
            }
        }
    }

    /**
     * Registered in onStart for the camera URI and delivered on the main thread. onLoadFinished
     * destroys both loaders after each load, so initLoader here creates fresh loaders and queries
     * again. isAdded skips the reload once the fragment is detached.
     */
    private val cameraObserver = object : ContentObserver(Handler(Looper.getMainLooper())) {
        override fun onChange(selfChange: Boolean) {
            if (isAdded) {
                // reload cameras and camera settings
                LoaderManager.getInstance(this@CameraListFragment).initLoader(LOADER_CAMERA_RECORDS, null, this@CameraListFragment)
                LoaderManager.getInstance(this@CameraListFragment).initLoader(LOADER_CAM_SETTINGS, null, this@CameraListFragment)
            }
        }
    }

    /**
     * Drag-to-reorder. Each step moves the same row in cameraItems as in the adapter, offset by
     * the header. When the drag ends, the order is saved as a string of camera ids.
     */
    private inner class CameraDragCallback : ItemTouchHelper.Callback() {
        override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
            super.clearView(recyclerView, viewHolder)
            context?.let { context ->
                // persist the new camera order
                AppUtils.saveString(context, CAMERA_ORDER_KEY, cameraItems.map { it.cameraUid }.toString())
            }
        }

        /**
         * Camera cards can move up and down, and also left and right when the grid has more than
         * one column. Swipe flags are always 0, and the header gets no flags at all.
         */
        override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
            return if (viewHolder.itemViewType == VIEW_TYPE_CAMERA) {
                val layoutManager = mCameraListView.layoutManager as GridLayoutManager
                val dragFlags = (if (layoutManager.spanCount > 1) {
                    ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT
                } else {
                    0
                }) or ItemTouchHelper.UP or ItemTouchHelper.DOWN
                makeMovementFlags(dragFlags, 0)
            } else {
                makeMovementFlags(0, 0)
            }
        }

        /**
         * Returning true lets ItemTouchHelper call onMoved. A card dropped onto the header is
         * refused.
         */
        override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder,
                            target: RecyclerView.ViewHolder): Boolean {
            // only swap items in same category
            return target.itemViewType == VIEW_TYPE_CAMERA
        }

        override fun onMoved(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, fromPos: Int,
                             target: RecyclerView.ViewHolder, toPos: Int, x: Int, y: Int) {
            super.onMoved(recyclerView, viewHolder, fromPos, target, toPos, x, y)
            // adapter position 0 is the header
            cameraItems.add(toPos - 1, cameraItems.removeAt(fromPos - 1))
            // Uses adapter positions, which include the header.
            adapter?.notifyItemMoved(fromPos, toPos)
        }

        /**
         * Never reached, because getMovementFlags grants no swipe directions.
         */
        override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {}

        /**
         * While a drag runs, the item animator is on and every bound card is centred with no side
         * margins. On release, two-column margins come back: odd positions sit in the left column
         * (END, 16dp left, 4dp right) and even positions in the right (START, 4dp left, 16dp
         * right). The header at 0 spans both columns, so position 1 is the first left card.
         */
        override fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder?, actionState: Int) {
            isDragging = actionState != ItemTouchHelper.ACTION_STATE_IDLE
            mCameraListView.itemAnimator = if (isDragging) DefaultItemAnimator() else null
            val layoutManager = mCameraListView.layoutManager as GridLayoutManager
            if (layoutManager.spanCount > 1) {
                val lastPosition = adapter?.let { it.itemCount - 1 } ?: 0
                // Skip the first header
                for (i in 1 until lastPosition) {
                    val leftMargin = if (isDragging) 0 else if (i % 2 == 1) dpToPx(this@CameraListFragment, 16) else dpToPx(this@CameraListFragment, 4)
                    val rightMargin = if (isDragging) 0 else if (i % 2 == 1) dpToPx(this@CameraListFragment, 4) else dpToPx(this@CameraListFragment, 16)
                    val gravity = if (isDragging) Gravity.CENTER_HORIZONTAL
                    else if (i % 2 == 1) Gravity.END else Gravity.START
                    // Positions that are not currently bound have no holder, so they are left as
                    // they are.
                    val holder = mCameraListView.findViewHolderForAdapterPosition(i) ?: continue
                    val cardView = holder.itemView.findViewById<CardView>(R.id.card)
                    (cardView.layoutParams as FrameLayout.LayoutParams).apply {
                        // Every card keeps an 8dp top margin.
                        setMargins(leftMargin, dpToPx(this@CameraListFragment, 8), rightMargin, 0)
                        this.gravity = gravity
                    }.also {
                        cardView.layoutParams = it
                    }
                }
            }
        }
    }

    /**
     * Created together with the fragment and attached to the list in onViewCreated.
     */
    private val itemTouchHelper = ItemTouchHelper(CameraDragCallback())

    /**
     * A camera card takes one span and every other item takes two. It is installed only on
     * two-column grids, where two spans make a full row.
     */
    private val spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
        override fun getSpanSize(position: Int): Int {
            return if (adapter?.getItemViewType(position) == VIEW_TYPE_CAMERA) 1 else 2
        }
    }

    /**
     * Looks each id up at most once per view lifetime. It returns null before the view exists or
     * after it is destroyed; a null result is not cached, so a later call tries again.
     */
    fun findCachedViewById(id: Int): View? {
        var view = viewCache[id]
        if (view == null) {
            view = this.view?.findViewById(id) ?: return null
            viewCache[id] = view
        }
        return view
    }

    /**
     * Registers on the activity for the camera-setup broadcast, using the view model's receiver.
     * onDestroy unregisters it from the same activity.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val intentFilter = IntentFilter()
        intentFilter.addAction("camera_setup_succedd")
        // The receiver only handles broadcasts sent by this app
        ContextCompat.registerReceiver(requireActivity(), viewModel.broadcastReceiver, intentFilter,
                ContextCompat.RECEIVER_NOT_EXPORTED)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the registration in onCreate; the receiver belongs to the activity-scoped
        // view model.
        requireActivity().unregisterReceiver(viewModel.broadcastReceiver)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_camera_list, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Views from the destroyed view must not be reused by findCachedViewById.
        viewCache.clear()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        (findCachedViewById(R.id.swipe_refresh) as SwipeRefreshLayout).setOnRefreshListener {
            viewModel.refreshAllCameras()
            (findCachedViewById(R.id.swipe_refresh) as SwipeRefreshLayout?)?.isRefreshing = false
        }

        // The fragment is passed as the CameraListListener, so the card and header clicks below
        // come from this adapter.
        adapter = CameraListAdapter(requireContext(), viewModel, this)
        (findCachedViewById(R.id.main_listview) as RecyclerView).apply {
            setHasFixedSize(true)
            adapter = this@CameraListFragment.adapter
            // Animations stay off except during drags; see onSelectedChanged.
            itemAnimator = null
            itemTouchHelper.attachToRecyclerView(this)
        }.also {
            this.mCameraListView = it
        }
        // Needs mCameraListView, so it must run after the list is assigned just above.
        updateLayoutManager(resources.configuration.orientation)

        (findCachedViewById(R.id.button_add_camera) as MaterialButton)
                .setOnClickListener { onClickAddCamera() }

        // Any change to the camera and baby pairing rebinds every row.
        viewModel.cameraAndBabyId.observe(viewLifecycleOwner) {
            adapter?.notifyDataSetChanged()
        }
    }

    /**
     * Called when the activity handles the change itself rather than being recreated. The promo
     * button depends on orientation, so its check runs again.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        updateLayoutManager(newConfig.orientation)

        // promo fab should toggle visibility by orientation
        showPromoFabIfNecessary()
    }

    /**
     * Portrait uses two columns when the tablet-UI resource is true and one otherwise; landscape
     * always uses two. Any other orientation value leaves the current layout manager in place.
     */
    fun updateLayoutManager(orientation: Int) {
        when (orientation) {
            Configuration.ORIENTATION_PORTRAIT -> {
                val pColumn = if (resources.getBoolean(R.bool.promotion_using_tablet_ui)) 2 else 1
                mCameraListView.layoutManager = GridLayoutManager(requireContext(), pColumn).apply {
                    if (pColumn > 1) {
                        spanSizeLookup = this@CameraListFragment.spanSizeLookup
                    }
                }
            }
            Configuration.ORIENTATION_LANDSCAPE -> {
                mCameraListView.layoutManager = GridLayoutManager(requireContext(), 2).apply {
                    spanSizeLookup = this@CameraListFragment.spanSizeLookup
                }
            }
        }
    }

    /**
     * onLoadFinished hides these buttons when there are no cameras and shows them otherwise.
     */
    fun setActionButtonsVisible(visible: Boolean) {
        (findCachedViewById(R.id.iv_create_camera) as ImageView?)?.isVisible = visible
        (findCachedViewById(R.id.iv_tutorial) as ImageView?)?.isVisible = visible
        (findCachedViewById(R.id.iv_change_order) as ImageView?)?.isVisible = visible
    }

    /**
     * Cameras named in the saved order come first, in that order; cameras not named keep their
     * relative order at the end. Saved ids with no matching camera are skipped. Example: saved
     * "[b, a]" and items [a, b, c] give [b, a, c]. With nothing saved, the list keeps its current
     * order.
     */
    fun applyCameraOrder() {
        val cameraOrder = context?.let { AppUtils.getStringPref(it, CAMERA_ORDER_KEY) } ?: ""
        if (cameraOrder.isNotEmpty()) {
            val orderedIds = ArrayList<String>()
            val jsonArray = JSONArray(cameraOrder)
            // An order saved unquoted ("[123, abc]") still reads, its numbers taken as text.
            for (i in 0 until jsonArray.length()) {
                orderedIds.add(jsonArray.get(i).toString())
            }
            val orderedItems = ArrayList<CameraRecord>()
            for (cameraId in orderedIds) {
                cameraItems.firstOrNull { it.cameraUid == cameraId }?.let {
                    orderedItems.add(it)
                }
            }
            // contains compares by CameraRecord equality against the records just picked from this
            // same list.
            val remainingItems = cameraItems.filter { !orderedItems.contains(it) }
            cameraItems.clear()
            cameraItems.addAll(orderedItems)
            cameraItems.addAll(remainingItems)
        }
        // The adapter update is posted to the list's queue, so it runs outside the current call.
        // It is skipped mid-drag so the rows ItemTouchHelper is moving are not rebuilt.
        if (!isDragging) {
            mCameraListView.post {
                adapter?.updateCameras(cameraItems)
            }
        }
    }

    /**
     * Each registration here has a matching removal in onStop, so the fragment receives updates
     * only between the two.
     */
    override fun onStart() {
        super.onStart()

        MotionEventParser.listeners.add(this)
        LiveQueryClient.holder.getInstance().let {
            it.messageListeners.add(this)
            it.connectionListeners.add(this)
        }

        // Each message runs at once and then reposts on its own period.
        refreshHandler.sendEmptyMessage(REFRESH_CAMERA)
        refreshHandler.sendEmptyMessage(REFRESH_ATTACHED_CAMERA)
        refreshHandler.sendEmptyMessage(REFRESH_APP_REQUEST)

        LoaderManager.getInstance(this).initLoader(LOADER_CAMERA_RECORDS, null, this)
        LoaderManager.getInstance(this).initLoader(LOADER_CAM_SETTINGS, null, this)

        // Both refreshes run concurrently on the main dispatcher, and awaitAll waits for both.
        // They are skipped when the fragment has no context.
        CoroutineScope(Dispatchers.Main).launch {
            context?.let {
                listOf(
                    async { viewModel.settingsRepository.refresh() },
                    async { lazyCameraStore.refreshCamSettings() },
                ).awaitAll()
            }
        }

        val context = context
        if (context != null) {
            // BIND_AUTO_CREATE creates the service if it is not running. The binder arrives later
            // in onServiceConnected.
            context.bindService(StreamingService.createIntent(context), this, Context.BIND_AUTO_CREATE)

            AppUtils.registerPrefListener(context, this)
            PlaybackEventReporter.getInstance(context).sendEvent(null, "camera_list_start", null)
        }

        showPromoFabIfNecessary()

        // With notifyForDescendants set to false, only changes reported on this exact URI trigger
        // the observer.
        requireContext().contentResolver
                .registerContentObserver(LollipopContent.BabyCamera.sCameraUri, false, cameraObserver)
    }

    override fun onStop() {
        super.onStop()

        MotionEventParser.listeners.remove(this)
        LiveQueryClient.holder.getInstance().let {
            it.messageListeners.remove(this)
            it.connectionListeners.remove(this)
        }

        // Stops all three loops; onStart starts them again.
        refreshHandler.removeMessages(REFRESH_ATTACHED_CAMERA)
        refreshHandler.removeMessages(REFRESH_CAMERA)
        refreshHandler.removeMessages(REFRESH_APP_REQUEST)

        // The dialog held in DialogHelper is dismissed and the reference cleared, so no dialog
        // outlives the visible list.
        DialogHelper.dialog?.let {
            it.dismiss()
            DialogHelper.dialog = null
        }
        val context = context
        if (context != null) {
            PlaybackEventReporter.getInstance(context).sendEvent(null, "camera_list_stop", null)

            AppUtils.unregisterPrefListener(context, this)
            // Pairs with bindService in onStart. Unbinding does not call onServiceDisconnected, so
            // the service references are cleared by hand below.
            context.unbindService(this)
        }
        adapter?.streamingService = null
        streamingService?.apply {
            // When the service has a non-empty pendingCameraId, stopOtherSessions is called with
            // it before this fragment detaches its listeners.
            pendingCameraId?.let {
                if (it.isNotEmpty()) {
                    stopOtherSessions(it)
                }
            }
            this.pipListener = null
            this.listeners.remove(this@CameraListFragment)
        }
        streamingService = null

        requireContext().contentResolver.unregisterContentObserver(cameraObserver)
    }

    /**
     * Status updates from the device repository reach onCameraState only while the fragment is
     * resumed.
     */
    override fun onPause() {
        super.onPause()
        adapter?.isMonitoringEnabled = false
        viewModel.deviceRepository.listeners.remove(this)
    }

    override fun onResume() {
        super.onResume()
        adapter?.isMonitoringEnabled = true
        viewModel.deviceRepository.listeners.add(this)
    }

    override fun onAddCameraClicked() {
        onClickAddCamera()
    }

    /**
     * Reads the babies on the IO dispatcher. If any baby has no camera, the selection screen
     * opens; otherwise the baby-info screen opens with an empty baby id. The coroutine belongs to
     * the view's lifecycle, so it stops if the view is destroyed first.
     */
    fun onClickAddCamera() {
        viewLifecycleOwner.lifecycleScope.launch {
            val babies = withContext(Dispatchers.IO) { viewModel.messageProvider.getBabies().filter { it.cameraId.isEmpty() } }
            if (babies.isNotEmpty()) {
                val intent = Intent(requireContext(), MideNixSelectActivity::class.java)
                startActivity(intent)
            } else {
                val intent = Intent(requireContext(), BabyInfoActivity::class.java).apply {
                    putExtra("baby_id", "")
                }
                startActivity(intent)
            }
        }
    }

    /**
     * The id and name lists share cameraItems' current order, and a null serial number becomes an
     * empty name. The tag lookup keeps a second dialog from opening on repeated taps.
     */
    override fun onChangeOrderClicked() {
        val fragmentManager = childFragmentManager
        val cameraIds = cameraItems.map { it.cameraUid }
        val cameraNames = cameraItems.map { it.serialNumber ?: "" }
        if (fragmentManager.findFragmentByTag("CameraOrderFragment") == null) {
            CameraOrderFragment().apply {
                arguments = Bundle().apply {
                    putStringArrayList("arg_camera_id_list", ArrayList(cameraIds))
                    putStringArrayList("arg_camera_name_list", ArrayList(cameraNames))
                }
            }.show(fragmentManager, "CameraOrderFragment")
        }
    }

    override fun onTutorialClicked() {
        val fragmentManager = childFragmentManager
        if (fragmentManager.findFragmentByTag("TutorialFragment") == null) {
            TutorialDialogFragment().show(fragmentManager, "TutorialFragment")
        }
    }

    /**
     * The adapter stores each card's CameraRecord in the view tag. Owners open CameraActivity;
     * everyone else opens SeltaVioActivity.
     */
    override fun onCameraClicked(v: View) {
        val cameraInfo = v.tag as CameraRecord
        val intent = if (cameraInfo.isOwner()) {
            CameraActivity.createIntent(requireContext(), cameraInfo.cameraUid, cameraInfo.nickname, null)
        } else {
            SeltaVioActivity.createIntent(requireContext(), cameraInfo.cameraUid, cameraInfo.nickname)
        }
        startActivity(intent)
    }

    /**
     * Builds the loaders for the two ids started in onStart and the observer. Any other id throws.
     */
    override fun onCreateLoader(id: Int, args: Bundle?): Loader<Cursor> {
        return when (id) {
            LOADER_CAMERA_RECORDS -> BabyCameraCursorLoader(requireContext())
            LOADER_CAM_SETTINGS -> CursorLoader(requireContext(),
                LollipopContent.CamSetting.sCamSettingUri, LollipopContent.CamSetting.COLUMNS, null, null, null)
            else -> throw RuntimeException("Illegal loader id")
        }
    }

    /**
     * Camera rows are applied only while the fragment is resumed and the cursor is non-null;
     * otherwise the result is dropped. In every case the loader is destroyed, so the next
     * initLoader queries again. Example: a cursor with 0 rows shows the empty view, hides the
     * action buttons and pushes an empty list.
     */
    override fun onLoadFinished(loader: Loader<Cursor>, data: Cursor?) {
        val cursor = data
        if (loader.id == LOADER_CAMERA_RECORDS) {
            if (isResumed && cursor != null) {
                if (cursor.count == 0) {
                    findCachedViewById(R.id.empty_listview)?.isVisible = true
                    setActionButtonsVisible(false)
                } else {
                    findCachedViewById(R.id.empty_listview)?.isVisible = false
                    setActionButtonsVisible(true)
                }

                cameraItems.clear()
                // Rewinds before the loop so every row is read from the first, even if the cursor
                // was moved earlier.
                cursor.moveToPosition(-1)
                while (cursor.moveToNext()) {
                    cameraItems.add(CameraRecord(cursor))
                }
                applyCameraOrder()
            }

            LoaderManager.getInstance(this).destroyLoader(LOADER_CAMERA_RECORDS)
        } else if (loader.id == LOADER_CAM_SETTINGS) {
            // The settings cursor goes to the repository whatever the fragment's state, and then
            // that loader is destroyed as well.
            lazyCameraStore.onCamSettingsLoaded(loader, cursor)
            LoaderManager.getInstance(this).destroyLoader(LOADER_CAM_SETTINGS)
        }
    }

    /**
     * No cursor is kept after onLoadFinished, so there is nothing to release.
     */
    override fun onLoaderReset(loader: Loader<Cursor>) {}

    /**
     * Registered through AppUtils in onStart. A new camera order reorders the list, and changes to
     * either promotion set recheck the promo button.
     */
    override fun onSharedPreferenceChanged(prefs: SharedPreferences?, key: String?) {
        when (key) {
            CAMERA_ORDER_KEY -> applyCameraOrder()
            "closed_promotion_set", "remind_promotion_set" -> showPromoFabIfNecessary()
        }
    }

    override fun onBackClicked() {
        requireActivity().finish()
    }

    override fun onCameraRemoved(cameraId: String) {
        viewModel.refreshAllCameras()
    }

    /**
     * Toggles background play for one camera through the bound service. Guests get a notice, and
     * nothing happens while the service is unbound. If play is on, it is turned off; otherwise the
     * camera status is checked before starting it. All service calls after the IO start run on the
     * main thread.
     */
    override fun onBackgroundPlayClick(cameraInfo: CameraRecord) {
        CoroutineScope(Dispatchers.Main).launch {
            if (!cameraInfo.isOwner()) {
                AlertDialog.Builder(requireContext(), R.style.Theme_Lollipop_AlertDialogStyle)
                        .setTitle(R.string.background_play_owner_only)
                        .show()
                return@launch
            }

            val cameraId = cameraInfo.cameraUid
            val service = streamingService ?: return@launch
            if (service.isBackgroundPlayEnabled(cameraId)) {
                service.backgroundPlaySet.remove(cameraId)
                val startTime = service.backgroundStartTimes.remove(cameraId)
                // Example: started at elapsedRealtime 1000000 and stopped at 1090000 gives 90000
                // ms. With no recorded start, the duration is 0.
                val duration = if (startTime != null) SystemClock.elapsedRealtime() - startTime else 0L
                for (listener in service.listeners) {
                    listener.onCameraEvent(cameraId)
                }
                service.sessions.getOrDefault(cameraId, null)?.setRtspFallback(false)
                // Once no camera is left in background play, the alarm, the service, its
                // foreground state and the startup trace are all stopped. Otherwise the
                // notification is rebuilt for the remaining cameras.
                if (service.backgroundPlaySet.isEmpty()) {
                    service.stopAlarm()
                    service.stopSelf()
                    service.stopForeground(true)
                    service.startupTrace?.stop()
                    service.startupTrace = null
                } else {
                    service.startForegroundNotification()
                }
                PlaybackEventReporter.getInstance(service).reportBackgroundPlayEnd(cameraId, duration)
                return@launch
            }

            // A missing status body shows a generic error. A status whose mValid is false shows
            // the offline notice.
            val cameraStatus = viewModel.deviceRepository.getCameraState(cameraId)?.body
            if (cameraStatus == null) {
                AlertDialog.Builder(requireContext(), R.style.Theme_Lollipop_AlertDialogStyle)
                        .setTitle(R.string.camera_status_other_error_dialog_message)
                        .show()
                return@launch
            }
            if (!cameraStatus.mValid) {
                AlertDialog.Builder(requireContext(), R.style.Theme_Lollipop_AlertDialogStyle)
                        .setTitle(R.string.device_offline)
                        .show()
                return@launch
            }
            // Start background play
            val result = withContext(Dispatchers.IO) {
                service.startBackgroundPlay(cameraId)
            }
            if (result) {
                service.backgroundPlaySet.add(cameraId)
                service.backgroundStartTimes[cameraId] = SystemClock.elapsedRealtime()
                for (listener in service.listeners) {
                    listener.onCameraEvent(cameraId)
                }
                service.sessions.getOrDefault(cameraId, null)?.setRtspFallback(true)
                // Starting the service as well as binding it keeps it running after onStop
                // unbinds, until stopSelf in the disabling branch.
                service.startService(StreamingService.createIntent(service))
                service.startForegroundNotification()
                val tracker = PlaybackEventReporter.getInstance(service)
                tracker.sendEvent(cameraId, "background_play_enable", JSONObject().apply {
                    put("connection_type", tracker.describeNetwork)
                })

                // This trace is stopped in the disabling branch once no camera remains in
                // background play.
                val trace = FirebasePerformance.getInstance().newTrace("timeBackgroundPlayed")
                trace.putAttribute("Model",
                        service.sessions.getOrDefault(cameraId, null)?.camera?.mModel ?: "unknown")
                trace.start()
                service.startupTrace = trace

                context?.let {
                    Toast.makeText(it, "Background play enabled", Toast.LENGTH_SHORT).show()
                }
            } else {
                context?.let {
                    AlertDialog.Builder(it, R.style.Theme_Lollipop_AlertDialogStyle)
                        .setTitle(R.string.device_insufficient_resources).show()
                }
            }
        }
    }

    /**
     * A binder whose getService returns null is ignored. The exit observer is attached only when
     * the service connects while the fragment is resumed: once the service reports its cameras
     * loaded with no background play, it exits.
     */
    override fun onServiceConnected(name: ComponentName, binder: IBinder) {
        val service = (binder as StreamingService.ServiceBinder).getService() ?: return
        streamingService = service
        adapter?.streamingService = service
        service.listeners.add(this)
        service.pipListener = this
        if (isResumed) {
            streamingService?.let { connectedService ->
                connectedService.hasLoadedCameras.observe(viewLifecycleOwner) { loaded ->
                    if (loaded && connectedService.backgroundPlaySet.isEmpty()) {
                        connectedService.exit()
                    }
                }
            }
        }
    }

    /**
     * No action is taken; onStop clears the service references when it unbinds.
     */
    override fun onServiceDisconnected(name: ComponentName) {}

    /**
     * This and the next three callbacks may arrive off the main thread, so the rebind is posted to
     * the UI thread. They are dropped when no activity is attached.
     */
    override fun onCameraState(cameraId: String, cameraStatus: ApiResponse<CameraStatus>) {
        activity?.runOnUiThread { adapter?.notifyCameraChanged(cameraId) }
    }

    override fun onCameraEvent(cameraId: String) {
        activity?.runOnUiThread { adapter?.notifyCameraChanged(cameraId) }
    }

    override fun onPipStateChanged(cameraId: String) {
        activity?.runOnUiThread { adapter?.notifyCameraChanged(cameraId) }
    }

    override fun onMotion(cameraId: String, timestamp: Long, amount: Double) {
        activity?.runOnUiThread { adapter?.updateMotion(cameraId, amount) }
    }

    /**
     * The message text is passed to refreshCamera as a camera id. Because a camera was just
     * refreshed, the next full refresh is pushed back 600000 ms (10 minutes).
     */
    override fun onMessage(message: String) {
        viewModel.viewModelScope.launch {
            viewModel.cameraRepositoryLazy.value.refreshCamera(message)
        }
        refreshHandler.removeMessages(REFRESH_CAMERA)
        refreshHandler.sendEmptyMessageDelayed(REFRESH_CAMERA, 600000L)
    }

    /**
     * After the live connection changes, all cameras and the settings are fetched again.
     */
    override fun onConnectionChanged() {
        viewModel.refreshAllCameras()
        viewModel.viewModelScope.launch {
            viewModel.settingsRepository.refresh()
        }
    }

    /**
     * Opens the settings screen for the camera; onRename and onDelete lead here as well.
     */
    override fun onEdit(cameraId: String) {
        startActivity(CameraSettingActivity.createIntent(requireActivity(), cameraId))
    }

    // Renaming and removing a camera are done on its settings screen.
    override fun onRename(cameraId: String) = onEdit(cameraId)

    override fun onDelete(cameraId: String) = onEdit(cameraId)

    // The guest sheet's only action leaves the shared camera.
    override fun onCameraSelected(cameraId: String) = onDropOutClicked(cameraId)

    /**
     * Passes the camera id under the key DetectActivity defines.
     */
    override fun onDiagnosisClicked(cameraId: String) {
        val intent = Intent(requireActivity(), DetectActivity::class.java)
        intent.putExtra(DetectActivity.cameraUidExtra, cameraId)
        startActivity(intent)
    }

    override fun onVelteNiaClicked(cameraId: String) {
        startActivity(VelteNiaActivity.launcher.createIntent(requireActivity(), cameraId))
    }

    /**
     * A sheet callback that opens the data history; it is not the drag callback's onMove.
     */
    override fun onMove(cameraId: String) {
        val intent = Intent(requireActivity(), DataHistoryActivity::class.java)
        intent.putExtra("arg_camera_id", cameraId)
        startActivity(intent)
    }

    override fun onShare(cameraId: String) {
        startActivity(ShareUserListActivity.createIntent(requireActivity(), cameraId))
    }

    /**
     * Reads the shared-user row for this camera and the current user. Its uid goes to the drop-out
     * dialog, and the dialog's tag carries the camera id. When the query returns null, sharedUser
     * keeps the values it was created with.
     */
    override fun onDropOutClicked(cameraId: String) {
        val repository = requireContext()
        val userManager = KoinJavaComponent.inject<ParsePrimaryUserManager>(ParsePrimaryUserManager::class.java)
        val sharedUser = LollipopContent.SharedUser()
        repository.contentResolver.query(LollipopContent.SharedUser.SHARED_USER_URI, null,
                "camera_uid=? AND shared_user_uid=?",
                arrayOf<String?>(cameraId, userManager.value.currentUser?.objectId), null)?.use {
            it.moveToFirst()
            sharedUser.readFromCursor(it)
        }
        val objectId = sharedUser.uid
        DropOutDialogFragment().apply {
            arguments = Bundle().apply {
                putString("arg_share_user_uid", objectId)
            }
        }.show(childFragmentManager, cameraId) // the host drops out of the camera its tag names
    }

    /**
     * Owners get the options sheet with the current monitoring state. Guests get CameraDialog,
     * whose selection leads to onDropOutClicked.
     */
    override fun onAudioMonitorToggled(cameraInfo: CameraRecord, enabled: Boolean) {
        if (cameraInfo.isOwner()) {
            CameraOptionsSheet(requireContext(), cameraInfo.cameraUid, enabled, this).show()
        } else {
            CameraDialog(requireContext(), cameraInfo.cameraUid, this).show()
        }
    }

    /**
     * Suspends until the continuation given to GlideLoadContinuation is resumed, so the two
     * preloads in showPromoFabIfNecessary run one after the other.
     */
    private suspend fun preloadImage(url: String) = suspendCancellableCoroutine<Unit> { continuation ->
        Glide.with(this).load(url).listener(GlideLoadContinuation(continuation)).preload()
    }

    /**
     * Shows the promo button only for a production promotion on a non-tablet layout in portrait,
     * within [startSince, expiresAt) (both in seconds, scaled to ms). The user must not have
     * closed it, and any reminder must have reached validSince. Example: startSince 100 and
     * expiresAt 200 show it while now is in [100000, 200000) ms. Otherwise the button is hidden.
     */
    @SuppressLint("SourceLockedOrientationActivity")
    fun showPromoFabIfNecessary() {
        lifecycleScope.launch {
            try {
                val promoJson = Firebase.remoteConfig.getString("promotion")
                // An empty config value or an empty JSON object returns without touching the
                // button, so its earlier visibility stays.
                if (promoJson.isEmpty() || JSONObject(promoJson).length() == 0) {
                    return@launch
                }

                val moshi = Moshi.Builder().build()
                val promotionData = moshi.adapter(PromoFabData::class.java).fromJson(promoJson)
                promotionData ?: return@launch

                val isProduction = promotionData.production
                val isTablet = resources.getBoolean(R.bool.promotion_using_tablet_ui)
                val isPortrait = resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT

                val closedPromotionSet = viewModel.userSession.sp
                        .getStringSet("closed_promotion_set", null) ?: setOf()
                val hasClosed = closedPromotionSet.contains(promotionData.promotionName)

                val remindPromotionSet = viewModel.userSession.sp
                        .getStringSet("remind_promotion_set", null) ?: setOf()
                val hasRemindSet = remindPromotionSet.contains(promotionData.promotionName)
                // validSince is in seconds; multiplying by 1000 compares it with
                // currentTimeMillis.
                val isValidReminderSet = hasRemindSet && System.currentTimeMillis() >=
                        promotionData.validSince * 1000

                if (isProduction && !isTablet && isPortrait) {
                    val startSince = promotionData.startSince
                    val expiresAt = promotionData.expiresAt * 1000
                    val now = System.currentTimeMillis()
                    if (startSince * 1000 <= now && now < expiresAt &&
                            !hasClosed && (!hasRemindSet || isValidReminderSet)) {
                        // Exposure is logged on each call that shows the button: onStart,
                        // configuration changes and promotion-set changes.
                        FirebaseAnalytics.getInstance(requireContext()).logEvent("promo_exposure", promotionData.toBundle())
                        preloadImage(promotionData.iconURL)
                        preloadImage(promotionData.contentImageURL)
                        view?.findViewById<ImageView>(R.id.promo_fab)?.apply {
                            Glide.with(this@CameraListFragment).load(promotionData.iconURL).into(this)
                            isVisible = true
                            setOnClickListener {
                                PromoFabDialog(requireContext(), promotionData).show()
                            }
                        }
                        // Returns early so the hide step below is skipped.
                        return@launch
                    }
                }

                // hide promo FAB
                view?.findViewById<ImageView>(R.id.promo_fab)?.isVisible = false
            } catch (e: Exception) {
                // Any exception, including malformed JSON, is recorded, and the button keeps its
                // current state.
                FirebaseCrashlytics.getInstance().recordException(e)
            }
        }
    }
}
