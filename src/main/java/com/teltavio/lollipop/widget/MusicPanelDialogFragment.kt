/*
 * A full-screen dialog that shows a MusicController's status and sends the user's taps back to it.
 * The controller must be set through setController before the view is created, because
 * onCreateView registers this fragment as its listener. Status comes in two ways: onResume reads
 * controller.musicStatus, and onStatusChanged posts the status to the handler. Both paths go
 * through applyStatus, which updates the play button, the repeat tags, the progress ring and the
 * volume. The dismiss method unregisters the fragment and clears the controller, so setController
 * has to be called again before the panel is reused.
 */
package com.teltavio.lollipop.widget

import android.os.Bundle
import android.os.Handler
import androidx.constraintlayout.widget.ConstraintLayout
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import com.teltavio.lollipop.R
import com.teltavio.lollipop.adapter.item.MusicItem
import com.teltavio.lollipop.controller.MusicController
import com.teltavio.lollipop.fragment.BaseDialogFragment
import com.teltavio.lollipop.utils.DateFormatter
import toast.ToastHolder
import com.teltavio.lollipop.json.MusicStatus

/**
 * Full-screen panel to play or pause music, change the repeat mode and adjust the volume.
 * The ring progress bar shows the remaining time.
 */
class MusicPanelDialogFragment : BaseDialogFragment(), View.OnClickListener, SeekBar.OnSeekBarChangeListener,
    MusicController.MusicControllerListener {

    companion object {
        private val TAG = "MusicPanelDialogFragment"
        /**
         * These are companion fields, so every instance shares them, and they outlive a dismissal
         * until updateData replaces them.
         */
        private var subtitle: String? = null

        /**
         * Single shared instance of the panel.
         */
        val instance: MusicPanelDialogFragment by lazy { MusicPanelDialogFragment() }

        /**
         * Stores the data shown by the panel.
         *
         * @param subtitle text shown under the title
         * @param item     current playing item
         */
        fun updateData(subtitle: String?, item: MusicItem?) {
            // The parameter has the same name as this property, so the property is qualified to
            // assign it.
            MusicPanelDialogFragment.subtitle = subtitle
            currentItem = item
        }

        private var currentItem: MusicItem? = null
    }

    private lateinit var mProgressBar: RingProgressBar
    private lateinit var mMusicImage: ImageView
    private lateinit var mPlayBtn: ImageView
    private lateinit var mRemainTime: TextView
    private lateinit var mTitleTextView: TextView
    private lateinit var mSubTitleTextView: TextView
    private var volumeBar: SeekBar? = null
    private lateinit var mRepeatBtn: ImageView

    /**
     * The handler is bound to the looper of the thread that constructs the fragment, and
     * onStatusChanged posts its work there.
     */
    private val handler = Handler()

    private var controller: MusicController? = null
    /**
     * Holds the last volume taken from a status. It is sent as the previous value in setVolume and
     * put back on the bar by restoreVolume.
     */
    private var volume: Int = 0
    /**
     * The hash code of this string is used as the key for the second, keyed tag on the repeat
     * button.
     */
    private val originTag = "ORIGIN_VALUE"

    /**
     * Set to true only when the latest progress change came from the user, so values set in code
     * never reach setVolume.
     */
    private var touching: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.music_panel_dialog)
        // Keeps the fragment, and with it the controller reference, across configuration changes.
        retainInstance = true
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstance: Bundle?): View? {
        val view = inflater.inflate(R.layout.popup_music_panel_full_screen, container, false)
        // When no controller has been set yet, nothing is registered and status callbacks never
        // arrive.
        controller?.addListener(this)
        bindViews(view)
        return view
    }

    /**
     * Height of the system status bar, or 0 if it cannot be resolved.
     */
    private val statusBarHeight: Int
        get() {
            val resourceId = resources.getIdentifier("status_bar_height", "dimen", "android")
            // Looks up the platform dimension by name; if the identifier is not found, this
            // returns 0.
            return if (resourceId > 0) resources.getDimensionPixelSize(resourceId) else 0
        }

    /**
     * For example, a screen 1080 px wide with 0.45 gives 486 px.
     */
    private fun widthPercentToPixels(percent: Float) = (resources.displayMetrics.widthPixels * percent).toInt()

    private fun bindViews(view: View) {
        val actionBar = view.findViewById<View>(R.id.action_bar)
        val layoutParams = actionBar.layoutParams as ConstraintLayout.LayoutParams
        // Moves the action bar below the status bar, since the panel covers the whole screen.
        layoutParams.topMargin = statusBarHeight

        mProgressBar = view.findViewById<View>(R.id.music_panel_remain_progress_bar) as RingProgressBar
        run {
            val lp = mProgressBar.layoutParams as ConstraintLayout.LayoutParams
            lp.width = widthPercentToPixels(0.45f)
            lp.height = widthPercentToPixels(0.45f)
        }

        mMusicImage = view.findViewById<View>(R.id.music_panel_music_image) as ImageView
        run {
            val lp = mMusicImage.layoutParams as ConstraintLayout.LayoutParams
            lp.width = widthPercentToPixels(0.24f)
            lp.height = widthPercentToPixels(0.24f)
        }

        mPlayBtn = view.findViewById<View>(R.id.music_panel_music_play_btn) as ImageView
        mPlayBtn.setOnClickListener(this)
        mRemainTime = view.findViewById<View>(R.id.music_player_song_time) as TextView
        mRemainTime.setOnClickListener(this)
        run {
            val lp = mRemainTime.layoutParams as ConstraintLayout.LayoutParams
            lp.leftMargin = widthPercentToPixels(0.17f)
        }

        mTitleTextView = view.findViewById<View>(R.id.music_panel_title) as TextView
        mSubTitleTextView = view.findViewById<View>(R.id.music_panel_subtitle) as TextView

        val layoutVolume = view.findViewById<View>(R.id.music_panel_player_volume_layout)
        // If the layout has no volume container, this step is skipped, and volumeBar may also be
        // null, which is why every use of it goes through a safe call.
        if (null != layoutVolume) {
            val lp = layoutVolume.layoutParams as ConstraintLayout.LayoutParams
            lp.width = widthPercentToPixels(0.75f)
        }
        volumeBar = view.findViewById<View>(R.id.music_panel_player_volume_bar) as SeekBar?
        volumeBar?.setOnSeekBarChangeListener(this)
        view.findViewById<View>(R.id.music_panel_close_btn).setOnClickListener(this)

        mRepeatBtn = view.findViewById<View>(R.id.music_panel_repeat_btn) as ImageView
        mRepeatBtn.setOnClickListener(this)
    }

    override fun onResume() {
        super.onResume()
        applyStatus(controller?.musicStatus)
    }

    private fun applyStatus(status: MusicStatus?) {
        status?.apply {
            // Mode 1 shows the repeat button and mode 2 hides it; any other value leaves its
            // visibility unchanged.
            when (mPlayMode) {
                1 -> mRepeatBtn.visibility = View.VISIBLE
                2 -> mRepeatBtn.visibility = View.GONE
            }
            mRemainTime.text = DateFormatter.formatTime(mRemainder)
            updatePlayState(mPlayStatusInt)
            updateRepeatMode(mRepeatMode)
            // The ring shows the remainder as a share of the countdown. For example, a countdown
            // of 60000 with 15000 remaining fills a quarter of the ring.
            mProgressBar.max = mCountdownTimer.toFloat()
            mProgressBar.progress = mRemainder
            volume = mVolume
            volumeBar?.progress = volume
        }
        // Title, image and subtitle are refreshed even when status is null.
        refreshMusicInfo()
    }

    fun setController(controller: MusicController?) {
        this.controller = controller
    }

    fun refreshMusicInfo() {
        currentItem?.let {
            mTitleTextView.text = it.title
            mMusicImage.setImageResource(it.imageRes)
        }
        mSubTitleTextView.text = subtitle
    }

    fun restoreVolume() {
        volumeBar?.progress = volume
    }

    private fun updatePlayState(playStatusInt: Int) {
        // The button is selected only for status 1, and onClick sends the opposite of this state.
        mPlayBtn.isSelected = playStatusInt == 1
    }

    // The plain tag holds the repeat mode to switch to, the keyed tag the mode before it.
    private fun updateRepeatMode(repeatMode: Int) {
        // The modes cycle 1 → 2 → 0 → 1. For example, in mode 1 the button shows the loop-one
        // icon, and a tap sends setRepeatMode(2, 0). Any other mode leaves the icon and both tags
        // unchanged.
        when (repeatMode) {
            1 -> {
                mRepeatBtn.setImageResource(R.drawable.icon_music_loop_one)
                mRepeatBtn.tag = 2
                mRepeatBtn.setTag(originTag.hashCode(), 0)
            }

            2 -> {
                mRepeatBtn.setImageResource(R.drawable.icon_music_loop_all)
                mRepeatBtn.tag = 0
                mRepeatBtn.setTag(originTag.hashCode(), 1)
            }

            0 -> {
                mRepeatBtn.setImageResource(R.drawable.icon_music_loop_disable)
                mRepeatBtn.tag = 1
                mRepeatBtn.setTag(originTag.hashCode(), 2)
            }
        }
    }

    private fun showConnectFailure() {
        // The toast is shown only while the fragment is attached, visible, and its activity is not
        // finishing.
        if (isAdded && isVisible && null != activity && !activity!!.isFinishing) {
            ToastHolder.showToast(activity, R.string.dialog_connect_fail)
        }
    }

    //region listeners
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.music_panel_close_btn -> dismiss()

            // The button only changes once a new status comes back through applyStatus, not at the
            // moment of the tap.
            R.id.music_panel_music_play_btn -> controller?.setPlaying(!mPlayBtn.isSelected)

            R.id.music_panel_repeat_btn -> controller?.apply {
                // If no status has set the tags yet, either cast yields null and the apply block
                // returns without calling the controller.
                val repeatMode = v?.tag as? Int ?: return@apply
                val originValue = v?.getTag(originTag.hashCode()) as? Int ?: return@apply
                setRepeatMode(repeatMode, originValue)
            }

            R.id.music_player_song_time -> {
                controller?.changeTimer()
            }
        }
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {
    }

    override fun onStopTrackingTouch(seekBar: SeekBar?) {
        // A setVolume call happens only after a user drag that changed the value, and it sends
        // both the new and the last confirmed volume. The volume field itself waits for the next
        // status.
        if (touching) {
            if (volume != seekBar?.progress) {
                controller?.setVolume(seekBar!!.progress, volume)
            }
            touching = false
        }
    }

    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        // Progress set in code, as in applyStatus or restoreVolume, passes fromUser false, which
        // clears the flag.
        touching = fromUser
    }
    //endregion

    override fun dismiss() {
        super.dismiss()
        // Without this step, the controller would keep calling a panel that is no longer shown.
        controller?.removeListener(this)
        controller = null
    }

    //region controller status callbacks
    override fun onCommandSuccess(success: MusicController.ControllerError?) {
    }

    override fun onStatusChanged(musicStatus: MusicStatus) {
        // Posting makes the view updates run on the handler's looper instead of the thread that
        // called back.
        handler.post { applyStatus(musicStatus) }
    }

    override fun onRemainTimeChanged(remainTimeInMilliSecond: Int) {
        // Unlike onStatusChanged, this updates the views directly on whichever thread calls it.
        mRemainTime.text = DateFormatter.formatTime(remainTimeInMilliSecond)
        mProgressBar.progress = remainTimeInMilliSecond
    }

    override fun onControllerError(error: MusicController.ControllerError?) {
        Log.d(TAG, "updateControllerUIFail")
        // Only error code 1005 moves the bar back to the last confirmed volume; every other error
        // is only logged.
        if (null != error && 1005 == error.errorCode) {
            restoreVolume()
        }
    }

    override fun onConnectFail() {
        showConnectFailure()
    }
    //endregion
}
