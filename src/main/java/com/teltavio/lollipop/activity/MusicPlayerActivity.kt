/*
 * Shows one camera's music in a three-column grid of two groups, each under a full-width header,
 * and drives playback through the shared MusicController while a bottom panel and a dialog
 * fragment mirror play status. onCreate needs the camera uid extra; it builds the items, sets up
 * the grid, connects a StreamController, binds the controller and starts the stream when a stream
 * type extra is present. Each status update refills the two info maps and rebuilds the list on the
 * UI thread. A command success flags the next status update, which then opens the dialog if music
 * is playing. Item clicks start playback, dismissing the panel stops it, and losing the network
 * closes the screen.
 */
package com.teltavio.lollipop.activity

import android.content.res.TypedArray
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import android.text.TextUtils
import android.util.Log
import android.view.View
import com.teltavio.lollipop.ActionBarHelper
import com.teltavio.lollipop.R
import com.teltavio.lollipop.adapter.MusicListAdapter
import com.teltavio.lollipop.adapter.decoration.SpacesItemDecoration
import com.teltavio.lollipop.adapter.item.MusicItem
import com.teltavio.lollipop.analytics.Analytics
import com.teltavio.lollipop.communication.camera.CamSettingSync
import com.teltavio.lollipop.communication.stream.StreamController
import com.teltavio.lollipop.connectivity.ConnectivityController
import com.teltavio.lollipop.json.MusicStatus
import com.teltavio.lollipop.music.MusicController
import com.teltavio.lollipop.utils.DeveloperUtils
import com.teltavio.lollipop.utils.DeviceHelper
import toast.ToastHolder
import com.teltavio.lollipop.widget.MusicPanel
import com.teltavio.lollipop.widget.MusicPanelDialogFragment

/**
 * Receives callbacks from the adapter, the stream controller, the connectivity controller, the
 * music controller and the panel, and routes each into list or panel updates below.
 */
class MusicPlayerActivity : AppCompatActivity(),
    MusicListAdapter.OnMusicItemClickListener,
    StreamController.Listener,
    ConnectivityController.Listener,
    MusicController.Listener, MusicPanel.Listener {

    private lateinit var musicListRecyclerView: RecyclerView
    private lateinit var musicListAdapter: MusicListAdapter
    private lateinit var spacesItemDecoration: SpacesItemDecoration

    private var mCameraUid: String? = null
    private var streamController: StreamController? = null
    private lateinit var musicController: MusicController
    private lateinit var musicPanel: MusicPanel

    private var musicPanelFragment: MusicPanelDialogFragment? = null
    private var selectedTitle: String? = null
    private var selectedName: String? = null
    /**
     * Set by onCommandSuccess and cleared by the next status update, so a playing status opens the
     * panel dialog at most once per successful command.
     */
    private var controllerReady = false

    private var connectivityController: ConnectivityController? = null
    /**
     * Mutated in place by rebuildItems and refreshItemsAfterFail rather than replaced, because
     * this same instance was handed to the adapter and the decoration, and the span lookup indexes
     * it directly.
     */
    private var musicItems = ArrayList<MusicItem>()
    /**
     * Keyed by each entry's mNo; insertion order is kept, so status entries missing from the known
     * id list are appended in the order the status listed them.
     */
    private val songInfoMap = LinkedHashMap<Int, MusicStatus.SongInfo>()
    private val soundInfoMap = LinkedHashMap<Int, MusicStatus.SongInfo>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_music_player)

        val intent = intent
        mCameraUid = intent.getStringExtra(CAMERA_UID_EXTRA)
        // A missing or empty uid ends the activity before any lateinit field is set, which is why
        // onDestroy checks musicController before releasing it.
        if (TextUtils.isEmpty(mCameraUid)) {
            finish()
            return
        }
        connectivityController = ConnectivityController(this, this)

        // ActionBar
        val cameraName = intent.getStringExtra(CAMERA_NAME_EXTRA) ?: ""
        setActionBarTitle(cameraName)

        val spaceSize =
            resources.getDimension(R.dimen.default_margin_20dp).toInt() - resources.getDimension(R.dimen.default_margin).toInt()
        // The decoration must exist before rebuildItems runs, because rebuildItems calls setItems
        // on it; swapping these lines would throw UninitializedPropertyAccessException.
        spacesItemDecoration = SpacesItemDecoration(musicItems, spaceSize, 3)
        rebuildItems()
        musicListAdapter = MusicListAdapter(this, musicItems)
        musicListAdapter.setListener(this)

        musicListRecyclerView = findViewById(R.id.music_player_recycler_view)

        val layoutManager = GridLayoutManager(this, 3)
        // A header spans all 3 columns and every other item spans 1, so a header followed by four
        // items lays out as rows of 1, 3 and 1 cells.
        layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                return if (musicItems[position].isCategory) {
                    3 // The category should be full width
                } else {
                    1
                }
            }
        }

        musicListRecyclerView.layoutManager = layoutManager
        musicListRecyclerView.setHasFixedSize(true)
        musicListRecyclerView.adapter = musicListAdapter
        musicListRecyclerView.addItemDecoration(spacesItemDecoration)

        val controller = StreamController(this, mCameraUid, true, null)
        controller.setListener(this)
        streamController = controller
        Log.d(TAG, "mMusicController mCameraUid $mCameraUid.")

        musicController = MusicController.getInstance()
        // The uid cannot be null or empty here, because that case already returned above.
        musicController.init(this, mCameraUid!!)
        musicController.setListener(this)

        musicPanel = MusicPanel(findViewById<View>(R.id.music_player_panel), this)
        musicPanel.view.visibility = View.GONE

        // The controller is enabled before the stream connects and starts, which is the same order
        // onStreamStopped uses.
        setControllerEnabled(true)
        streamController?.connect()

        val streamData = intent.getStringExtra(STREAM_TYPE_EXTRA)
        streamData?.let { startStream(it) }
    }

    private fun setActionBarTitle(cameraName: String) {
        val actionBar = ActionBarHelper(this, findViewById(R.id.action_bar_layout))
        var title = cameraName
        if (DeveloperUtils.getDeveloperUtils().isEnabled) {
            // Developer mode appends an underscore and the camera name from CamSettingSync to the
            // shown title.
            title += "_${CamSettingSync.getCamName(mCameraUid)}"
        }
        actionBar.setTitle(title)
        actionBar.setLeftIcon(R.drawable.btn_back02_bg)
        actionBar.setLeftActionClickListener { onBackPressed() }
    }

    private fun rebuildItems() {
        musicItems.clear()
        val songs = buildSongItems()
        val sounds = buildSoundItems()
        musicItems.addAll(songs)
        musicItems.addAll(sounds)
        spacesItemDecoration.setItems(musicItems)
    }

    /**
     * The array at resId holds references to further typed arrays. Ids that are missing (-1) or 0
     * are skipped, empty arrays are skipped, and each remaining array becomes a MusicItem keyed by
     * its id, with a later duplicate id replacing an earlier one.
     */
    private fun buildItemMap(resId: Int): HashMap<Int, MusicItem> {
        val result = HashMap<Int, MusicItem>()
        val songTypeArray: TypedArray = resources.obtainTypedArray(resId)
        val songArrayIds = (0 until songTypeArray.length() step 1).map { i ->
            songTypeArray.getResourceId(i, -1)
        }.filter { id -> id > 0 }
        val obtainedTypedArrays = songArrayIds.map { id -> resources.obtainTypedArray(id) }
        val songTypedArrays = obtainedTypedArrays
            .filter { ta -> ta.length() > 0 }

        for (typedArray in songTypedArrays) {
            val item = MusicItem(typedArray)
            result[item.id] = item
        }
        // All obtained arrays, including the empty ones, are recycled only after every MusicItem
        // has been built from them.
        obtainedTypedArrays.forEach { it.recycle() }
        songTypeArray.recycle()
        return result
    }

    /**
     * Builds the header item first. It then adds a resource item for each id in availableList, in
     * that order, that has both status info and a resource entry. Status entries not in
     * availableList become bare items carrying positionId. Example: availableList [1,2,3], info
     * {2,5} and resources {1,2} give the header, item 2 and a bare item 5.
     */
    private fun buildItemList(
        resId: Int,
        typeTitle: String,
        infoMap: LinkedHashMap<Int, MusicStatus.SongInfo>,
        groupId: Int,
        positionId: Int,
        availableList: ArrayList<Int>
    ): ArrayList<MusicItem> {
        val result = ArrayList<MusicItem>()
        val categoryItem = MusicItem()
        categoryItem.title = typeTitle
        categoryItem.isCategory = true
        result.add(categoryItem)

        val itemMap = buildItemMap(resId)
        // The map is cloned so the removals below leave the activity's map intact.
        val copyInfoMap = infoMap.clone() as LinkedHashMap<Int, MusicStatus.SongInfo>

        for (id in availableList) {
            val info = copyInfoMap[id]
            if (info != null) {
                itemMap[id]?.info = info
                itemMap[id]?.let {
                    it.group = groupId
                    result.add(it)
                }
            }
            // The id is removed even when it had no info or no resource item, so an id from
            // availableList never reappears as a bare item.
            copyInfoMap.remove(id)
        }

        for ((key, value) in copyInfoMap) {
            val item = MusicItem()
            item.id = key
            item.info = value
            item.isCategory = false
            item.group = groupId
            item.position = positionId
            result.add(item)
        }
        return result
    }

    /**
     * Songs are group 1; onStatusUpdated looks up its target in the song map when mPlayMode is 1.
     */
    private fun buildSongItems(): ArrayList<MusicItem> {
        val songTitle: String = getString(R.string.live_view_music_song_title)
        return buildItemList(
            R.array.song_list,
            songTitle,
            songInfoMap,
            1,
            R.drawable.select_music_playlist_mozart,
            MusicController.getSongIds()
        )
    }

    /**
     * Sounds are group 2; any play mode other than 1 targets the sound map.
     */
    private fun buildSoundItems(): ArrayList<MusicItem> {
        val soundTitle: String = getString(R.string.live_view_music_sound_title)
        return buildItemList(
            R.array.sound_list,
            soundTitle,
            soundInfoMap,
            2,
            R.drawable.select_music_playlist_rach,
            MusicController.getSoundIds()
        )
    }

    private fun setControllerEnabled(enabled: Boolean) {
        musicController.enabled = enabled
    }

    /**
     * Leaves only the header rows. It iterates a copy because removing from the list being
     * iterated would throw ConcurrentModificationException.
     */
    private fun refreshItemsAfterFail() {
        val copyItems = ArrayList(musicItems)
        for (item in copyItems) {
            if (!item.isCategory) {
                musicItems.remove(item)
            }
        }
        musicListAdapter.refreshItems()
    }

    override fun onStart() {
        super.onStart()
        connectivityController?.start()
    }

    override fun onStop() {
        super.onStop()
        connectivityController?.stop()
    }

    /**
     * The stream stops first; the connectivity controller and dialog are then released and nulled,
     * and an end event is sent with the uid, which may be null.
     */
    override fun onDestroy() {
        Log.w(TAG, "onDestroy")
        super.onDestroy()
        stopStream()
        // Not set up when onCreate finished early without a camera uid
        if (::musicController.isInitialized) {
            musicController.release()
        }
        connectivityController?.release()
        connectivityController = null
        musicPanelFragment?.dismissAllowingStateLoss()
        musicPanelFragment = null
        Analytics
            .Builder()
            .setUid(mCameraUid)
            .setEvent("playmusic_end")
            .build()
            .send()

    }

    private fun startStream(networkClientKey: String) {
        streamController?.start(networkClientKey)
    }

    private fun stopStream() {
        streamController?.stop()
    }

    /**
     * The dialog instance is fetched lazily and shown only when not already added. Pending
     * transactions are executed first so that an earlier show is committed before the dialog's
     * showing state is checked, which keeps a second dialog from appearing.
     */
    private fun showPanelFragment() {
        if (musicPanelFragment == null) {
            musicPanelFragment = MusicPanelDialogFragment.getInstanceLazy()
        }
        if (musicPanelFragment != null && !musicPanelFragment!!.isAdded) {
            Log.d(TAG, "showPanelFragment apply")
            musicPanelFragment!!.setController(musicController)
            supportFragmentManager.executePendingTransactions()
            if (musicPanelFragment!!.dialog != null && musicPanelFragment!!.dialog!!.isShowing) {
                return
            }
            musicPanelFragment!!.show(
                supportFragmentManager,
                MusicPanelDialogFragment::class.java.simpleName
            )
        }
    }

    private fun showConnectFailDialog() {
        if (!isFinishing) {
            ToastHolder.show(this, R.string.dialog_connect_fail)
        }
    }

    override fun onStreamStopped(uid: String?) {
        if (mCameraUid == uid) {
            // The controller is disabled while the stream for this camera restarts with the same
            // stream type extra, and enabled again once the restart is asked for, as in onCreate.
            setControllerEnabled(false)
            val streamData = intent.getStringExtra(STREAM_TYPE_EXTRA)
            streamData?.let { startStream(it) }
            setControllerEnabled(true)
        }
    }

    override fun onFindCameraFail(uid: String?) {
        Log.w(TAG, "onFindCameraFail")
        refreshItemsAfterFail()
    }

    override fun onStatusUpdated(status: MusicStatus) {
        Log.w(TAG, "updateMusicUI")

        // The maps are refilled, and the list is rebuilt from them, on the UI thread below. If
        // mNo values repeat, the last entry wins.
        this.runOnUiThread {
            songInfoMap.clear()
            status.mSongList?.forEach { songInfoMap[it.mNo] = it }

            soundInfoMap.clear()
            status.mSoundList?.forEach { soundInfoMap[it.mNo] = it }

            synchronized(status) {
                rebuildItems()
                musicListAdapter.highlightSelected()
                musicListAdapter.refreshItems()
                musicPanel.onStatusChanged(status.mPlayStatusInt)
                musicController.refreshStatus()
                musicPanel.updateRemain(status.mRemainder)
                // The target index is looked up in the map for the current play mode, and a
                // missing key yields null.
                val targetInfo = if (status.mPlayMode == 1)
                    songInfoMap[status.mTargetSongIndex]
                else soundInfoMap[status.mTargetSongIndex]

                // Items are matched by equality of their info with the target; each match is
                // selected, and the subtitle ends up as the title of the last match.
                for (i in musicItems) {
                    if (targetInfo == i.info) {
                        i.isSelected = true
                        musicPanel.setSubtitle(i.title)
                    }
                }

                // The panel opens only if a command succeeded since the previous status update;
                // the flag is reset either way.
                if (controllerReady) {
                    val currentStatus = musicController.status
                    if (currentStatus != null && currentStatus.isPlaying) {
                        showPanelFragment()
                    }
                }
                controllerReady = false
            }
        }
    }

    override fun onControllerError(errorCode: MusicController.ControllerError?) {
        Log.d(TAG, "updateControllerUIFail")
        musicPanelFragment?.clearViewCache()
        musicListAdapter.clearSelectedItem()
    }

    override fun onConnectFail() {
        showConnectFailDialog()
    }

    override fun onCommandSuccess(error: MusicController.ControllerError?) {
        Log.d(TAG, "updateControllerUI")
        controllerReady = true
    }

    override fun onItemClick(view: View, item: MusicItem?) {
        item?.let {
            // An item without status info is played at index 0 of its group.
            val songIndex = it.info?.mNo ?: 0
            musicController.play(it.group, songIndex, false)
        }
    }

    override fun onItemSelected(view: View, item: MusicItem?) {
        Log.w(TAG, "onItemSelected item.title ${item?.title}")
        // The view tag, stored under the hash of this string, holds the index in musicItems of the
        // item's category header; nameIndex stays -1 when no tag is set.
        val categoryNameIndex = "ITEM_CATEGORY_NAME".hashCode()
        var nameIndex = -1
        val tag1 = view.getTag(categoryNameIndex)
        if (tag1 != null) nameIndex = tag1 as Int

        selectedTitle = item?.title

        if (nameIndex >= 0) {
            selectedName = musicItems[nameIndex].title
            MusicPanelDialogFragment.setItem(musicItems[nameIndex].title, item)
        }

        // The dialog's music info is refreshed only while the dialog is showing.
        musicPanelFragment?.let { panelFragment ->
            if (panelFragment.dialog != null && panelFragment.dialog!!.isShowing) {
                panelFragment.refreshMusicInfo()
            }
        }
    }

    override fun onRemainTimeChanged(remainTime: Int) {
        musicPanel.updateRemain(remainTime)
        // Music stopped: reset the play status.
        if (remainTime == 0) {
            musicPanel.onStatusChanged(0)
        }
    }

    override fun onMuteChanged(muted: Boolean) {
        musicController.setMuted(muted)
    }

    override fun onPanelOpened() {
        showPanelFragment()
    }

    override fun onPanelDismissed() {
        // Dismissing the panel stops playback on the camera.
        musicController.stop()
    }

    override fun onNetworkChanged(connected: Boolean) {
        // The connected argument is not read; the current state is queried from DeviceHelper, and
        // any disconnect closes the screen after a toast.
        if (!DeviceHelper.isConnected(this)) {
            ToastHolder.show(this, R.string.dialog_connect_fail)
            finish()
        }
    }

    companion object {
        private val TAG = "MusicPlayerActivity"
        /**
         * Intent keys are prefixed with TAG so they don't collide with other activities' extras.
         */
        val CAMERA_UID_EXTRA = "$TAG.camera_uid_extra"
        val CAMERA_NAME_EXTRA = "$TAG.camera_name_extra"
        val STREAM_TYPE_EXTRA = "$TAG.connect_stream_type"
    }
}
