/*
 * Shows a camera's songs and sounds in a grid above a playback panel, driven by the player states
 * the repository delivers. onStart registers with MusicStatusRepository and MessagingManager and
 * asks for the current status, and onStop unregisters both. Each state goes through
 * showPlayerState on the UI thread. That method rebuilds the shared items list from songLabels and
 * soundLabels, marks the current item, and sets the play icon, progress and volume. A Handler
 * ticker then redraws progress every second while playing. Grid taps go to MusicItemClickListener,
 * which reads items and the label tables directly, and the panel buttons open the timer and volume
 * dialogs.
 */
package app.cameraview.volume

import android.content.res.Configuration
import android.graphics.Rect
import android.os.Build.VERSION
import android.os.Build.VERSION_CODES
import android.os.Bundle
import android.os.Handler
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat
import androidx.constraintlayout.widget.Group
import androidx.fragment.app.Fragment
import app.repository.MusicStatusRepository
import app.util.MiscUtils
import com.teltavio.lollipop.R
import dialog.ProgressDialogFragment
import messaging.MessagingManager
import messaging.PlayerState
import messaging.PlayerState.SongItem

/**
 * Music browser.
 */
class MusicBrowserDialogFragment : DialogFragment(), MessagingManager.PushTalkListener,
        MusicStatusRepository.Listener,
        MusicVolumeDialogFragment.OnFragmentInteractionListener {

    /**
     * A flat list of CategoryItem headers and MusicItem rows. The adapter, the span lookup, the
     * spacing decoration and MusicItemClickListener all index into this same list by position.
     */
    val items = ArrayList<Any>()
    val handler = Handler()
    /**
     * Each run reads remainder again from playbackState, redraws progress and reposts itself one
     * second later. A null or negative remainder stops the chain.
     */
    val countdownTicker = object : Runnable {
        override fun run() {
            val remainder = playbackState?.remainder
            if (remainder != null && remainder >= 0) {
                updateProgress(remainder)
                handler.postDelayed(this, 1000)
            }
        }
    }

    /**
     * Set from the arg_camera_id argument in onViewCreated. It filters incoming states and
     * push-talk callbacks and is passed to status requests and to the timer and volume dialogs.
     */
    lateinit var cameraId: String
    private var adapter: MusicAdapter? = null
    var playbackState: PlayerState? = null
    private lateinit var spacesItemDecoration: SpacesItemDecoration
    /**
     * Grid columns: 3 in portrait and 6 in landscape. A CategoryItem spans all of them, so a
     * header always fills a row of its own.
     */
    private var spanCount = 3
    /**
     * Keyed by a song's songNo. Each value pairs a title string resource with an icon drawable.
     * buildItems and MusicItemClickListener look songs up here, and only keys 0 to 5 are defined.
     */
    val songLabels = SparseArray<Pair<Int, Int>>()
    /**
     * The same layout as songLabels, for sounds, keyed by the sound's songNo.
     */
    val soundLabels = SparseArray<Pair<Int, Int>>()

    init {
        songLabels.put(0, Pair(R.string.music_browser_dialog_fragment_text_6, R.drawable.music_icon_rach_90dp))
        songLabels.put(1, Pair(R.string.music_browser_dialog_fragment_text, R.drawable.music_icon_chopin_90dp))
        songLabels.put(2, Pair(R.string.music_browser_dialog_fragment_text_2, R.drawable.music_icon_chopin_90dp))
        songLabels.put(3, Pair(R.string.music_browser_dialog_fragment_text_3, R.drawable.music_icon_mozart_90dp))
        songLabels.put(4, Pair(R.string.music_browser_dialog_fragment_text_4, R.drawable.music_icon_mozart_90dp))
        songLabels.put(5, Pair(R.string.music_browser_dialog_fragment_text_5, R.drawable.music_icon_mozart_90dp))

        soundLabels.put(0, Pair(R.string.music_browser_dialog_fragment_text_7, R.drawable.music_icon_hairdryer_90dp))
        soundLabels.put(1, Pair(R.string.music_browser_dialog_fragment_text_8, R.drawable.music_icon_seawave_90dp))
        soundLabels.put(2, Pair(R.string.music_browser_dialog_fragment_text_9, R.drawable.music_icon_vacuum_90dp))
        soundLabels.put(3, Pair(R.string.music_browser_dialog_fragment_text_10, R.drawable.music_icon_water_90dp))
        soundLabels.put(4, Pair(R.string.music_browser_dialog_fragment_text_11, R.drawable.music_icon_noise_90dp))
        soundLabels.put(5, Pair(R.string.music_browser_dialog_fragment_text_12, R.drawable.music_icon_womb_90dp))
    }

    /**
     * This runs after onViewCreated, so the RecyclerView and spacesItemDecoration already exist
     * when updateSpanCount looks them up.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        val orientation = resources.configuration.orientation
        updateSpanCount(orientation)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Only the column count changes here; the items and the panel stay as they are.
        updateSpanCount(newConfig.orientation)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.DialogTheme_NoTitle_WidgetToolsFragment)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.music_browser_dialog_fragment, container)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops any tick still queued by showPlayerState or by the ticker itself.
        handler.removeCallbacks(countdownTicker)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onStart() {
        super.onStart()

        // occupancyListener is a single slot, so this replaces any listener it held, and onStop
        // clears it to null. Registering in onStart and removing in onStop means states only
        // arrive while the fragment is started.
        MessagingManager.getInstance(requireContext()).occupancyListener = this
        MusicStatusRepository.getInstance(requireContext()).listeners.add(this)
        val repository = MusicStatusRepository.getInstance(requireContext())
        // Asks for this camera's current status each time the fragment starts.
        repository.requestMusicStatus(cameraId)
    }

    override fun onStop() {
        super.onStop()
        MusicStatusRepository.getInstance(requireContext()).listeners.remove(this)
        MessagingManager.getInstance(requireContext()).occupancyListener = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The !! fails at once if the fragment was shown without a camera id.
        cameraId = arguments?.getString("arg_camera_id")!!

        val recyclerView = requireView().findViewById<RecyclerView>(R.id.recyclerview_music)
        val layoutManager = GridLayoutManager(requireContext(), spanCount)
        // The lookup reads the spanCount field on each call, so it follows updateSpanCount. With 3
        // spans, a header followed by 6 songs takes three rows.
        layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                return if (items[position] is CategoryItem) spanCount else 1
            }
        }
        recyclerView.layoutManager = layoutManager
        // The dimension is split by SpacesItemDecoration into padding on each side of a music
        // cell.
        val itemSpace = recyclerView.resources.getDimension(R.dimen.music_browser_dialog_fragment).toInt()
        spacesItemDecoration = SpacesItemDecoration(itemSpace)
        recyclerView.addItemDecoration(spacesItemDecoration)
        recyclerView.setHasFixedSize(true)
        // The adapter gets the fragment's own items list, so rebuilding it in place and calling
        // notifyDataSetChanged is enough to refresh the grid.
        adapter = MusicAdapter(items)
        recyclerView.adapter = adapter

        val layout = requireView().findViewById<ConstraintLayout>(R.id.layout_music_panel)
        // The panel stays hidden until showPlayerState has a state with at least one item.
        layout.visibility = View.GONE

        requireView().findViewById<ImageView>(R.id.imageview_action_close).setOnClickListener(this::onCloseClicked)
        requireView().findViewById<ImageView>(R.id.imageview_music_panel_play_btn).setOnClickListener(this::onPlayClicked)
        requireView().findViewById<ImageView>(R.id.imageview_music_panel_time).setOnClickListener(this::onTimerClicked)
        requireView().findViewById<ImageView>(R.id.imageview_music_play_volume).setOnClickListener(this::onVolumeClicked)
        requireView().findViewById<Button>(R.id.button_music_retry).setOnClickListener(this::onRetryClicked)
    }

    /**
     * Dismiss progress dialog when receiving a push talk response.
     */
    override fun onPushTalkResponse(cameraId: String) {
        // Responses for other cameras are ignored.
        if (this.cameraId == cameraId) {
            dismissProgressDialog()
        }
    }

    /**
     * Dismiss progress dialog when receiving a push talk error.
     */
    override fun onPushTalkError(cameraId: String) {
        if (this.cameraId == cameraId) {
            dismissProgressDialog()
        }
    }

    override fun onMusicStatusChanged(cameraId: String, state: PlayerState) {
        // showPlayerState changes views, so it is posted to the UI thread. If no activity is
        // attached, the state is dropped.
        activity?.runOnUiThread { showPlayerState(cameraId, state) }
    }

    override fun onVolumeChanged(volume: Int) {
        // Called by MusicVolumeDialogFragment; updateVolumeIcon also stores the value in
        // playbackState.
        updateVolumeIcon(volume)
    }

    /**
     * Shows a player state on the panel. A detached fragment, or a state meant for another camera,
     * does nothing.
     */
    private fun showPlayerState(cameraId: String, state: PlayerState) {
        if (!isAdded || this.cameraId != cameraId) return
        playbackState = state
        // Any matching state closes the progress dialog opened by a grid tap and hides the first
        // loading spinner.
        dismissProgressDialog()
        requireView().findViewById<View>(R.id.progress_bar).visibility = View.GONE
        // Without a song list the empty group shows and any open volume, repeat-mode or timer
        // dialog is dismissed, so none stays over an empty panel.
        if (playbackState?.songList == null) {
            requireView().findViewById<Group>(R.id.group_music_empty).visibility = View.VISIBLE
            for (tag in listOf("MusicVolumeDialogFragment", "tag_dialog_repeat_mode", "tag_dialog_timer", "tag_countdown_timer_dialog")) {
                val dialog: Fragment? = requireFragmentManager().findFragmentByTag(tag)
                (dialog as? DialogFragment)?.dismiss()
            }
        } else {
            requireView().findViewById<Group>(R.id.group_music_empty).visibility = View.GONE
        }
        playbackState?.let { active ->
            requireView().findViewById<ProgressBar>(R.id.progress_bar_music_panel).max = active.countdownTimer
            // The list is rebuilt from scratch for every state, songs first and then sounds.
            items.clear()
            // Songs get type 1 and sounds type 2. These are the values compared with active.mode
            // below and read by MusicItemClickListener to choose between song and sound.
            items.addAll(buildItems(songLabels, getString(R.string.live_view_music_song_title), active.songList as List<SongItem>?, 1))
            items.addAll(buildItems(soundLabels, getString(R.string.live_view_music_sound_title), active.soundList as List<SongItem>?, 2))
            // The item of the current mode and song is marked selected and its title shown.
            for (item in items) {
                // Example: mode 2 with targetSongIdx 3 selects the sound whose songNo is 3. Items
                // are new on each state, so earlier selections never carry over.
                if (item is MusicItem && item.type == active.mode && active.targetSongIdx == item.number) {
                    item.selected = true
                    requireView().findViewById<TextView>(R.id.textview_music_panel_song_name).text = item.title
                }
            }
            // A full refresh, since the list may differ completely in length and content.
            adapter?.notifyDataSetChanged()
            // playState 0 and 2 share the play icon and 1 shows pause; any other value leaves it.
            when (active.playState) {
                0, 2 -> requireView().findViewById<ImageView>(R.id.imageview_music_panel_play_btn).setImageResource(R.drawable.music_play_40dp)
                1 -> requireView().findViewById<ImageView>(R.id.imageview_music_panel_play_btn).setImageResource(R.drawable.music_pause_40dp)
            }
            // This shows elapsed time at once, before the first tick.
            updateProgress(active.remainder)
            // This also writes the volume back into active, which is the same object as
            // playbackState.
            updateVolumeIcon(active.volume)
        }
        // At most one ticker is queued, and none when not playing.
        handler.removeCallbacks(countdownTicker)
        if (playbackState?.isPlaying() == true) {
            // The first tick comes a second later, and the ticker keeps itself going from there.
            handler.postDelayed(countdownTicker, 1000L)
        }
        // The panel is shown only when there is a state and at least one item. A state with no
        // songs and no sounds keeps it hidden.
        requireView().findViewById<ConstraintLayout>(R.id.layout_music_panel).visibility =
            if (playbackState == null || items.size <= 0) View.GONE else View.VISIBLE
    }

    private fun onCloseClicked(v: View) {
        dismiss()
    }

    private fun onPlayClicked(v: View) {
        val state = playbackState
        // Uses the pause icon when the state reports playing; otherwise, or when no state has
        // arrived, the play icon.
        val statusRes = if (state != null && state.isPlaying) {
            R.drawable.ic_music_pause_circle_focused
        } else {
            R.drawable.ic_music_play_circle_focused
        }

        val button = requireView().findViewById<ImageView>(R.id.imageview_music_panel_play_btn)
        // Before Lollipop the vector resource is inflated through VectorDrawableCompat. From
        // Lollipop on, setImageResource loads it directly.
        if (VERSION.SDK_INT >= VERSION_CODES.LOLLIPOP) {
            button.setImageResource(statusRes)
        } else {
            val drawable = VectorDrawableCompat.create(resources, statusRes, null)
            button.setImageDrawable(drawable)
        }
    }

    private fun onTimerClicked(v: View) {
        val fragment = CountdownTimerDialogFragment()
        val args = Bundle()
        args.putString("arg_camera_id", cameraId)
        // The !! needs a state, and the panel holding this button is only visible once
        // playbackState is set. The dialog splits these seconds into hours and minutes.
        args.putInt("arg_countdown_timer", playbackState!!.countdownTimer)
        fragment.arguments = args
        // This tag matches the one showPlayerState dismisses when the song list is gone.
        fragment.show(requireFragmentManager(), "tag_countdown_timer_dialog")
    }

    private fun onVolumeClicked(v: View) {
        // Opens with the last known volume. Changes come back through onVolumeChanged.
        MusicVolumeDialogFragment.show(requireFragmentManager(), cameraId, playbackState!!.volume)

    }

    private fun onRetryClicked(v: View) {
        val repository = MusicStatusRepository.getInstance(requireContext())
        // Same request as in onStart; the answer arrives through onMusicStatusChanged like any
        // other state.
        repository.requestMusicStatus(cameraId)
    }

    /**
     * Orientations other than portrait and landscape leave the column count unchanged. Any rows
     * already laid out use the new count on the next layout pass.
     */
    private fun updateSpanCount(orientation: Int?) {
        if (orientation != null && orientation == Configuration.ORIENTATION_PORTRAIT) {
            spanCount = 3
            val recyclerView = requireView().findViewById<RecyclerView>(R.id.recyclerview_music)
            val layoutManager = recyclerView.layoutManager
            (layoutManager as GridLayoutManager).setSpanCount(spanCount)
            recyclerView.addItemDecoration(spacesItemDecoration)
        } else if (orientation != null && orientation == Configuration.ORIENTATION_LANDSCAPE) {
            spanCount = 6
            val recyclerView = requireView().findViewById<RecyclerView>(R.id.recyclerview_music)
            val layoutManager = recyclerView.layoutManager
            (layoutManager as GridLayoutManager).setSpanCount(spanCount)
            recyclerView.addItemDecoration(spacesItemDecoration)
        }
    }

    /**
     * A null or empty input gives an empty list, so a category with nothing in it gets no header.
     * Otherwise a header titled title comes first, then one MusicItem per SongItem, with the label
     * and icon at its songNo and the SongItem kept in track. Example: songs numbered 0 and 3 give
     * header, item 0, item 3.
     */
    fun buildItems(labels: SparseArray<Pair<Int, Int>>, title: String, itemList: List<SongItem>?, type: Int): ArrayList<Any> {
        val list = ArrayList<Any>()
        if (itemList == null || itemList.isEmpty()) return list

        list.add(CategoryItem(title))
        itemList.forEach {
            val index = it.songNo
            val item = MusicItem(type, index, getString(labels[index].first), labels[index].second)
            item.track = it
            list.add(item)
        }
        return list
    }

    fun showProgressDialog() {
        // Found by tag, so only one progress dialog exists at a time. A second tap while it shows
        // adds nothing.
        if (requireFragmentManager().findFragmentByTag("tag_progress_dialog") == null) {
            val dialog = ProgressDialogFragment()
            val args = Bundle()
            args.putString("arg_msg", null)
            dialog.arguments = args
            dialog.show(requireFragmentManager(), "tag_progress_dialog")
        }
    }

    private fun dismissProgressDialog() {
        // The as? makes this do nothing when no ProgressDialogFragment holds the tag.
        val dialog = requireFragmentManager().findFragmentByTag("tag_progress_dialog") as? ProgressDialogFragment
        dialog?.dismiss()
    }

    fun updateProgress(remainder: Int) {
        // Elapsed seconds: a countdownTimer of 3600 and a remainder of 600 give 3000. This value
        // is shown as text and used as progress against the bar's max, which is countdownTimer.
        // formatDuration receives milliseconds, hence the * 1000L.
        val duration = playbackState!!.countdownTimer - remainder
        requireView().findViewById<TextView>(R.id.textview_music_panel_remainderTime).text = MiscUtils.formatDuration(duration * 1000L)
        requireView().findViewById<TextView>(R.id.textview_music_panel_countdown).text = MiscUtils.formatDuration(playbackState!!.countdownTimer * 1000L)

        val progressBar = requireView().findViewById<ProgressBar>(R.id.progress_bar_music_panel)
        progressBar.progress = duration
    }

    private fun updateVolumeIcon(volume: Int) {
        // Keeps the new volume in the state, so the next volume dialog opens with it.
        playbackState?.apply { this.volume = volume}

        // 0 to 49 picks the low icon. 50 and above, and negative values, get the normal icon.
        val icon = if (volume >= 0 && volume < 50) {
            R.drawable.music_volume_low_32dp
        } else {
            R.drawable.music_volume_32dp
        }
        val imageView = requireView().findViewById<ImageView>(R.id.imageview_music_play_volume)
        imageView.setImageResource(icon)
    }

    private inner class CategoryViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val titleView: TextView = view.findViewById(R.id.textview_title)
    }

    private inner class MusicViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val titleView: TextView = view.findViewById(R.id.textview_title)
        val iconView: ImageView = view.findViewById(R.id.imageview_icon)
    }

    data class CategoryItem(val title: String? = null) {
        // Category rows are the section headers of the music grid.
        fun isHeader(): Boolean = true
    }

    /**
     * type is 1 for songs and 2 for sounds. number is the songNo and is matched against
     * targetSongIdx, and selected drives the item view's selected state.
     */
    inner class MusicItem(val type: Int, val number: Int, val title: String, val iconRes: Int) {
        var track: SongItem? = null
        var selected = false
    }

    private inner class SpacesItemDecoration(private val spacing: Int) : RecyclerView.ItemDecoration() {

        /**
         * Sets no outer offset. Instead the child's own padding is set: none for headers and half
         * the spacing on each side of a music cell. So two neighbouring cells end up one full
         * spacing apart, for example 8 px as 4 + 4.
         */
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            val params = view.layoutParams as RecyclerView.LayoutParams
            params.viewLayoutPosition
            outRect.set(0, 0, 0, 0)

            val position = parent.getChildAdapterPosition(view)
            if (items[position] is CategoryItem) {
                view.setPadding(0, 0, 0, 0)
            } else {
                view.setPadding(spacing / 2, 0, spacing / 2, 0)
            }
        }
    }

    private inner class MusicAdapter(private val items: ArrayList<*>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        /**
         * View type 1 is a header and 2 is a music item. Any other object gives -1, and
         * onCreateViewHolder throws for that.
         */
        override fun getItemViewType(position: Int) = when {
            items[position] is CategoryItem -> 1
            items[position] is MusicItem -> 2
            else -> -1
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return when (viewType) {
                1 -> {
                    val view = LayoutInflater.from(parent.context).inflate(R.layout.music_browser_dialog_fragment_3, parent, false)
                    CategoryViewHolder(view)
                }
                2 -> {
                    val view = LayoutInflater.from(parent.context).inflate(R.layout.music_browser_dialog_fragment_2, parent, false)
                    MusicViewHolder(view)
                }
                else -> {
                    throw RuntimeException("item type error")
                }
            }
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            if (holder is CategoryViewHolder) {
                val item = items[position] as CategoryItem
                holder.titleView.text = item.title
            } else if (holder is MusicViewHolder) {
                val item = items[position] as MusicItem
                holder.titleView.text = item.title
                holder.iconView.setImageResource(item.iconRes)
                holder.itemView.isSelected = item.selected
                // The listener keeps the position from bind time and looks the item up in items on
                // click. notifyDataSetChanged after every rebuild rebinds the rows with fresh
                // positions.
                holder.itemView.setOnClickListener(MusicItemClickListener(this@MusicBrowserDialogFragment, position))
            }
        }

        override fun getItemCount(): Int = items.size
    }

    companion object {

    }
}
