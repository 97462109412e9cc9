/*
 * Feeds a RecyclerView with one add-camera header row followed by one row per CameraRecord, and
 * binds each camera row's controls, live-stream state, status icons, mask and sensor readings.
 * Rows come from items: index 0 holds the AddCameraItem added in init, and updateCameras replaces
 * everything after it, so camera positions are offset by one. onBindViewHolder reads shared state
 * at bind time from the StreamingService sessions, the status hub's cameraStates, per-camera
 * settings, preferences and lastTemperatures. Callers change that state first and then call
 * notifyCameraChanged or updateMotion to rebind a row. Row actions go to the CameraListListener;
 * only the mute button acts locally, toggling the preference and refreshing the row through
 * CameraViewHolder.updateLiveStatus.
 */
package app.cameralist

import android.content.Context
import android.content.res.Configuration
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.TextureView
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.recyclerview.widget.RecyclerView
import api.ApiStatus
import com.teltavio.lollipop.MainViewModel
import com.teltavio.lollipop.R
import com.teltavio.lollipop.media.StreamingService
import androidx.core.content.ContextCompat
import app.camera.dialog.UrlCacheKey
import messaging.CameraStatus
import org.json.JSONObject
import app.repository.CameraPreferences
import app.repository.CamSettingRepository
import app.repository.CameraStatusHub
import app.media.AppUtils
import util.DateTimeUtils
import java.util.HashMap
import java.util.concurrent.CopyOnWriteArrayList
import com.bumptech.glide.Glide
import com.google.android.material.color.MaterialColors

/**
 * Uses the context for resources and pixel sizing, the view model for its repositories, and the
 * listener for row actions the adapter does not handle itself.
 */
class CameraListAdapter(
    val mContext: Context,
    val viewModel: MainViewModel,
    val mOnItemClickListener: CameraListListener
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Source of the cameraStates envelopes read during bind: their body is cast to CameraStatus
     * and their code selects the wifi display.
     */
    val statusHub: CameraStatusHub = viewModel.deviceRepository
    /**
     * The as cast runs when the adapter is constructed and throws ClassCastException if the value
     * is of another type.
     */
    val settingsRepository: CamSettingRepository =
        viewModel.settingsLazy.value as CamSettingRepository
    /**
     * Per-camera mute flags are read and toggled through this.
     */
    val preferences: CameraPreferences = viewModel.userSession

    /**
     * Null until assigned from outside, and every use goes through ?. so rows still bind. With it
     * null, updateLiveStatus shows the play button, sets the video view transparent and picks
     * ic_single_call_clicked.
     */
    var streamingService: StreamingService? = null
    /**
     * Read only in onBindViewHolder: a preview is attached to a row's TextureView only while this
     * is true.
     */
    var isMonitoringEnabled = false


    /**
     * Mixed list of AddCameraItem at index 0 and CameraRecord entries after it; getItemViewType
     * and onBindViewHolder tell them apart by type. As a copy-on-write list, the loop in
     * indexOfCamera iterates a snapshot.
     */
    var items = CopyOnWriteArrayList<Any?>()
    private val cameraViewHolders = HashMap<String, Any>()
    /**
     * Keyed by camera uid; updateMotion stores noise levels here, and bind shows a stored value
     * before the status noise. Nothing in this class removes entries.
     */
    var lastTemperatures = HashMap<String, Double>()

    init {
        // Put in first so the header sits at position 0 before any camera is added; updateCameras
        // keeps this slot.
        items.add(0, AddCameraItem())
    }

    /**
     * Rebinds one row. An unknown uid makes indexOfCamera throw, and that exception is swallowed,
     * so the call does nothing for cameras not in the list.
     */
    fun notifyCameraChanged(cameraUid: String) {
        try {
            notifyItemChanged(indexOfCamera(cameraUid))
        } catch (ignore: IllegalArgumentException) {
        }
    }

    /**
     * Replaces the camera rows after the add-camera header with the given list.
     */
    fun updateCameras(cameras: List<CameraRecord>) {
        // subList(1, size) spares the header; with only the header present the range is empty and
        // clear() does nothing. An empty list would make subList throw.
        items.subList(1, items.size).clear()
        items.addAll(cameras)
        // Rebinds every row, the header included.
        notifyDataSetChanged()
    }

    /**
     * The live noise level from a motion note shows in place of the status noise value.
     */
    fun updateMotion(cameraUid: String, noiseLevel: Double) {
        // Stored under the camera uid; bind prefers it over CameraStatus.mNoise, so a note with
        // 63.0 shows "63.0" and the noise unit even if the status reports another value.
        lastTemperatures[cameraUid] = noiseLevel
        notifyCameraChanged(cameraUid)
    }

    /**
     * Linear scan whose index counts the header, so the first camera is 1. With a duplicate uid
     * the first match wins; with no match it throws IllegalArgumentException.
     */
    fun indexOfCamera(cameraUid: String): Int {
        for ((i, item) in items.withIndex()) {
            if (item is CameraRecord && cameraUid == item.cameraUid) {
                return i
            }
        }
        throw IllegalArgumentException("No such camera id: $cameraUid")
    }

    /**
     * Marker for the header row; it carries no data and is only checked by type.
     */
    inner class AddCameraItem internal constructor()

    /**
     * 1 selects the header layout and 0 the camera layout; onCreateViewHolder tests for exactly 1,
     * so both must change together.
     */
    override fun getItemViewType(position: Int): Int {
        val item = items[position]
        return if (item is AddCameraItem) {
            1
        } else {
            0
        }
    }

    /**
     * Holds no fields; onBindViewHolder looks up the header's views on each bind.
     */
    inner class HeaderViewHolder(view: View) :
        RecyclerView.ViewHolder(view)

    /**
     * videoView and audioMonitorOverlay are found once at construction, while the getters further
     * down call findViewById on every access.
     */
    inner class CameraViewHolder(view: View) :
        RecyclerView.ViewHolder(view) {
        val videoView: TextureView = view.findViewById(R.id.videoview_preview)
        val audioMonitorOverlay: View = view.findViewById(R.id.audio_monitor_overlay)
        /**
         * Lets code holding only the view holder reach the enclosing adapter.
         */
        val adapter: CameraListAdapter get() = this@CameraListAdapter

        /**
         * Refreshes the stream-related controls of this row from streamingService and the mute
         * preference; runs on each bind and after a mute toggle.
         */
        fun updateLiveStatus(cameraUid: String) {
            // Null when there is no service; the progress bar and live label then keep whatever
            // visibility the recycled row last had.
            val status = streamingService?.getSessionStatus(cameraUid)
            if (status != null) {
                when (status) {
                    // Hides both the spinner and the label; 1 shows both and 2 shows only the
                    // label. Any other value leaves both unchanged.
                    0, 3, 4 -> {
                        progressBar.visibility = View.GONE
                        textViewLiveLabel.visibility = View.INVISIBLE
                    }
                    1 -> {
                        progressBar.visibility = View.VISIBLE
                        textViewLiveLabel.visibility = View.VISIBLE
                    }
                    2 -> {
                        progressBar.visibility = View.GONE
                        textViewLiveLabel.visibility = View.VISIBLE
                    }
                }
            }
            // Muted cameras get ic_video_button_turn_on, others icon_video_unmute.
            imageViewVideoMute.setImageResource(
                if (preferences.isCameraMuted(cameraUid)) R.drawable.ic_video_button_turn_on else R.drawable.icon_video_unmute
            )
            // Recording is checked before RTMP, so a camera reporting both shows "Live". Neither
            // case gives null, which a TextView shows as empty text.
            textViewLiveLabel.text = when {
                streamingService?.isCameraRecording(cameraUid) == true -> {
                    "Live"
                }
                streamingService?.isRtmpStream(cameraUid) == true -> {
                    "Live via Cloud"
                }
                else -> {
                    null
                }
            }

            streamingService?.isCameraStreaming(cameraUid)
            // Alpha 0 keeps the TextureView laid out but hides its content while the camera is not
            // streaming or the service is null.
            videoView.alpha = if (streamingService?.isCameraStreaming(cameraUid)==true) 1f else 0f

            // Only the row whose uid equals pendingCameraId hides its video view; the mask in
            // onBindViewHolder uses the same comparison to show the loading text.
            videoView.visibility = if (cameraUid == streamingService?.pendingCameraId) {
                View.INVISIBLE
            } else {
                View.VISIBLE
            }
            // Hidden while a session exists and its player is playing or its state is 1; shown
            // when there is no session or no service.
            imageViewPlayButton.visibility =
                streamingService?.sessions?.getOrDefault(cameraUid, null)?.let {
                    if (it.player.isPlaying() || it.state == 1) {
                        View.GONE
                    } else {
                        View.VISIBLE
                    }
                } ?: View.VISIBLE
            // ic_single_call while background play is enabled, ic_single_call_clicked otherwise,
            // including when the service is null.
            imageViewAudioMonitor.setImageResource(
                if (streamingService?.isBackgroundPlayEnabled(cameraUid) == true) {
                    R.drawable.ic_single_call
                } else {
                    R.drawable.ic_single_call_clicked
                }
            )
        }

        /**
         * Each read runs findViewById again, so updateLiveStatus searches the row's view tree on
         * every access.
         */
        val progressBar: ProgressBar
            get() = itemView.findViewById(R.id.progress_bar_video)
        val imageViewPlayButton: ImageView
            get() = itemView.findViewById(R.id.imageview_play_button)
        val imageViewAudioMonitor: ImageView
            get() = itemView.findViewById(R.id.imageview_audio_monitor)
        val imageViewVideoMute: ImageView
            get() = itemView.findViewById(R.id.imageview_video_mute)
        val textViewLiveLabel: TextView
            get() = itemView.findViewById(R.id.textview_live_label)

    }

    /**
     * Receives every row action except muting, which the adapter applies itself.
     */
    interface CameraListListener {
        fun onAudioMonitorToggled(item: CameraRecord, enabled: Boolean)
        fun onBackgroundPlayClick(item: CameraRecord)
        fun onCameraRemoved(cameraId: String)
        /**
         * Receives the row view rather than a record; onBindViewHolder stores the CameraRecord in
         * that view's tag.
         */
        fun onCameraClicked(view: View)
        fun onDiagnosisClicked(cameraId: String)
        fun onVelteNiaClicked(cameraId: String)
        fun onDropOutClicked(cameraId: String)

        fun onChangeOrderClicked()
        fun onTutorialClicked()
        fun onAddCameraClicked()
        fun onBackClicked()
    }

    /**
     * i is the view type from getItemViewType: 1 inflates the header layout, any other value the
     * camera layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, i: Int): RecyclerView.ViewHolder {
        val layoutInflater = LayoutInflater.from(parent.context)
        return if (i == 1) {
            val view = layoutInflater.inflate(R.layout.camera_list_adapter, parent, false)
            HeaderViewHolder(view)
        } else {
            val view = layoutInflater.inflate(R.layout.camera_list_adapter_2, parent, false)
            CameraViewHolder(view)
        }
    }

    /**
     * Header rows only wire their buttons and the landscape spacer. Camera rows rewrite layout,
     * listeners and every indicator on each bind, because a holder is reused for other cameras.
     */
    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, i: Int) {
        if (viewHolder is HeaderViewHolder) {
            val view = viewHolder.itemView
            view.findViewById<ImageView>(R.id.iv_create_camera)
                .setOnClickListener { mOnItemClickListener.onAddCameraClicked() }
            view.findViewById<ImageView>(R.id.iv_change_order).setOnClickListener {
                mOnItemClickListener.onChangeOrderClicked()
            }
            view.findViewById<ImageView>(R.id.iv_tutorial).setOnClickListener { mOnItemClickListener.onTutorialClicked() }
            // Visible only in landscape; any other orientation hides it.
            view.findViewById<View>(R.id.fake_status_bar).visibility =
                if (mContext.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) View.VISIBLE else View.GONE
            view.findViewById<ImageView>(R.id.iv_back_arrow).setOnClickListener { mOnItemClickListener.onBackClicked() }
            view.findViewById<ImageView>(R.id.iv_logo_back).setOnClickListener { mOnItemClickListener.onBackClicked() }
        } else if (viewHolder is CameraViewHolder) {
            // Position i must hold a CameraRecord; a CameraViewHolder is created only for view
            // type 0, which getItemViewType returns for non-header items.
            val item = items[i] as CameraRecord
            val view = viewHolder.itemView
            // Lets onCameraClicked recover the record from the clicked view.
            view.tag = item

            //1:Portrait, 2:Landscape
            when (mContext.resources.configuration.orientation) {
                // Portrait cards span the parent width with wrap-content height; this branch also
                // restores the header, name styling and constraints that the landscape branch
                // changes.
                Configuration.ORIENTATION_PORTRAIT -> {
                    // Phones always get 16dp on both sides. On tablets the side picked by the
                    // parity of the position narrows to 4dp. At density 2 that is 8px instead of 32px.
                    val leftMargin =
                        dpToPx(
                            this,
                            if (mContext.resources.getBoolean(R.bool.is_tablet) && viewHolder.bindingAdapterPosition % 2 == 0) 4 else 16
                        )
                    val rightMargin =
                        dpToPx(
                            this,
                            if (mContext.resources.getBoolean(R.bool.is_tablet) && viewHolder.bindingAdapterPosition % 2 == 1) 4 else 16
                        )
                    // New FrameLayout params replace earlier ones, so margins from a previous bind
                    // of this holder do not carry over.
                    view.findViewById<CardView>(R.id.card).layoutParams =
                        FrameLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
                        ).apply {
                            setMargins(
                                leftMargin,
                                dpToPx(this@CameraListAdapter, 8),
                                rightMargin,
                                dpToPx(this@CameraListAdapter, 8)
                            )
                        }

                    // Show header in portrait
                    view.findViewById<View>(R.id.header).visibility = View.VISIBLE
                    // Restore default look of the camera name
                    view.findViewById<TextView>(R.id.textview_camera_name).apply {
                        // The colour comes from the theme attribute cameraListTextColor; a
                        // zero-radius shadow removes the landscape shadow.
                        setTextColor(MaterialColors.getColor(this, R.attr.cameraListTextColor))
                        setShadowLayer(0f, 0f, 0f, 0)
                    }
                    // Restore default constraints on cl_card
                    val cl: ConstraintLayout = view.findViewById(R.id.cl_card)
                    val set = ConstraintSet()
                    // clone copies the current constraints so only the connections set below
                    // change; applyTo must run for them to take effect.
                    set.clone(cl)

                    // The four connections pin gl_mid_vertical over return_button vertically and
                    // stretch it from return_button's start to imageview_stand_by's start.
                    set.connect(
                        R.id.gl_mid_vertical,
                        ConstraintSet.TOP,
                        R.id.return_button,
                        ConstraintSet.TOP
                    )
                    set.connect(
                        R.id.gl_mid_vertical,
                        ConstraintSet.BOTTOM,
                        R.id.return_button,
                        ConstraintSet.BOTTOM
                    )
                    set.connect(
                        R.id.gl_mid_vertical,
                        ConstraintSet.START,
                        R.id.return_button,
                        ConstraintSet.START
                    )
                    set.connect(
                        R.id.gl_mid_vertical,
                        ConstraintSet.END,
                        R.id.imageview_stand_by,
                        ConstraintSet.START
                    )

                    // cl_counts starts at the top of background_image
                    set.connect(
                        R.id.cl_counts,
                        ConstraintSet.TOP,
                        R.id.background_image,
                        ConstraintSet.TOP,
                        dpToPx(this, 8)
                    )

                    set.applyTo(cl)

                }
                // Landscape cards wrap their width, take a computed height and alternate sides by
                // position parity.
                Configuration.ORIENTATION_LANDSCAPE -> {
                    // Splits the height left after fixed bars between two cards, truncating odd
                    // values. Phone at density 2 and 1080px: (1080-112-2-16)/2 = 475px. Tablet at
                    // density 2, 1600px and a 48px status bar: (1600-48-108-112-2)/2-16 = 649px.
                    val height = if (mContext.resources.getBoolean(R.bool.is_tablet)) {
                        (mContext.resources.displayMetrics.heightPixels - getStatusBarHeight(
                            mContext
                        ) - dpToPx(
                            this, 54
                        ) - dpToPx(
                            this, 56
                        ) - dpToPx(
                            this, 1
                        )) / 2 - dpToPx(
                            this, 8
                        )
                    } else {
                        (mContext.resources.displayMetrics.heightPixels - dpToPx(this, 56) - dpToPx(this, 1) - dpToPx(
                            this, 8
                        )) / 2
                    }
                    // An odd position puts the wide 16dp margin at the start and aligns the card to the
                    // end; an even one mirrors this. A negative position gives -1 from % 2 and takes
                    // the even layout.
                    val start = dpToPx(this, if (viewHolder.bindingAdapterPosition % 2 == 1) 16 else 4)
                    val end = dpToPx(this, if (viewHolder.bindingAdapterPosition % 2 == 1) 4 else 16)
                    val gravity =
                        if (viewHolder.bindingAdapterPosition % 2 == 1) Gravity.END else Gravity.START
                    view.findViewById<CardView>(R.id.card).layoutParams =
                        FrameLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT, height
                        ).apply {
                            setMargins(
                                start,
                                dpToPx(this@CameraListAdapter, 8),
                                end,
                                dpToPx(this@CameraListAdapter, 8)
                            )
                            this.gravity = gravity
                        }

                    // Hidden in landscape; the portrait branch shows it again.
                    view.findViewById<View>(R.id.header).visibility = View.GONE

                    // Apply landscape visual overrides on the camera name
                    view.findViewById<TextView>(R.id.textview_camera_name).apply {
                        // Fixed colours replace the theme colour, with a radius 2 shadow offset by
                        // 1,1 in material_background2.
                        setTextColor(ContextCompat.getColor(mContext, R.color.camera_list_adapter))
                        setShadowLayer(
                            2f, 1f, 1f, ContextCompat.getColor(mContext, R.color.material_background2)
                        )
                    }

                    // Adjust constraints on cl_card for landscape layout
                    val cl: ConstraintLayout = view.findViewById(R.id.cl_card)
                    val set = ConstraintSet()
                    set.clone(cl)

                    // gl_mid_vertical at top
                    set.clear(R.id.gl_mid_vertical)
                    // After clear removed the portrait connections, gl_mid_vertical is tied to the
                    // top and start of background_image and ends at gl_end_camera_name.
                    set.connect(
                        R.id.gl_mid_vertical,
                        ConstraintSet.TOP,
                        R.id.background_image,
                        ConstraintSet.TOP
                    )
                    set.connect(
                        R.id.gl_mid_vertical,
                        ConstraintSet.START,
                        R.id.background_image,
                        ConstraintSet.START
                    )
                    set.connect(
                        R.id.gl_mid_vertical,
                        ConstraintSet.END,
                        R.id.gl_end_camera_name,
                        ConstraintSet.START
                    )

                    // Start cl_counts below gl_mid_vertical
                    set.connect(
                        R.id.cl_counts,
                        ConstraintSet.TOP,
                        R.id.gl_mid_vertical,
                        ConstraintSet.BOTTOM,
                        0
                    )

                    set.applyTo(cl)

                }
            }


            // Listeners are set again on every bind so they capture the record bound now, not one
            // from an earlier bind of this recycled holder.
            view.setOnClickListener { mOnItemClickListener.onCameraClicked(it) }
            view.findViewById<ImageView>(R.id.imageview_action_more).setOnClickListener {
                // The more-actions button reports onCameraRemoved with the uid only.
                mOnItemClickListener.onCameraRemoved(item.cameraUid)
            }
            view.findViewById<ImageView>(R.id.imageview_play_button).setOnClickListener {
                mOnItemClickListener.onBackgroundPlayClick(item)
            }
            view.findViewById<ImageView>(R.id.imageview_audio_monitor).setOnClickListener {
                // Asks for the opposite of the current background-play state: true when it is off
                // or the service is null.
                mOnItemClickListener.onAudioMonitorToggled(
                    item,
                    streamingService?.isBackgroundPlayEnabled(item.cameraUid) != true
                )
            }
            view.findViewById<ImageView>(R.id.imageview_video_mute).setOnClickListener {
                // The preference flips and only this row's stream controls refresh, without an
                // adapter notification.
                preferences.toggleCameraMute(item.cameraUid)
                viewHolder.updateLiveStatus(item.cameraUid)
            }

            view.findViewById<TextView>(R.id.textview_camera_name).text =item.serialNumber
            val camImageUrl = item.nickname
            // Only a non-empty nickname starts a Glide load into the preview; the same
            // ic_camera_landscape drawable serves as placeholder and error image.
            if(camImageUrl.isNullOrEmpty().not())
            {
                val errorDrawable = ContextCompat.getDrawable(mContext,
                    R.drawable.ic_camera_landscape
                )
                val glideUrl = if (TextUtils.isEmpty(camImageUrl)) null else UrlCacheKey(camImageUrl!!)
                Glide.with(mContext)
                    .load(glideUrl)
                    .placeholder(errorDrawable)
                    .error(errorDrawable)
                    .into(view.findViewById<ImageView>(R.id.imageview_camera_preview))
            }

            // Sets live label, play button and video view from the service before the preview
            // attach below reads the same state.
            viewHolder.updateLiveStatus(item.cameraUid)
            // Attach the preview while monitoring, unless this camera is the pending one
            streamingService?.let { svc ->
                if (isMonitoringEnabled && svc.pendingCameraId != item.cameraUid) {
                    // When monitoring is off or this row is pending, no attach happens and the
                    // TextureView keeps the alpha and visibility set by updateLiveStatus.
                    svc.attachPreview(item.cameraUid, viewHolder.videoView)
                }
            }

            // Audio monitor status icon is shown while background play is on
            val uid = item.cameraUid
            // The status icon shows only while background play is enabled: session state 4 gives
            // ic_audio_monitor_on, any other state or a missing session ic_audio_monitor_off.
            if (streamingService?.isBackgroundPlayEnabled(uid) == true) {
                val audioIcon = viewHolder.itemView.findViewById<ImageView>(R.id.imageview_audio_monitor_status)
                val session = streamingService?.sessions?.getOrDefault(uid, null)
                val isStreaming = session?.state == 4
                val iconRes = if (isStreaming) R.drawable.ic_audio_monitor_on else R.drawable.ic_audio_monitor_off
                audioIcon.setImageDrawable(ContextCompat.getDrawable(mContext, iconRes))
                audioIcon.visibility = View.VISIBLE
            } else {
                viewHolder.itemView.findViewById<ImageView>(R.id.imageview_audio_monitor_status).visibility =
                    View.GONE
            }


            // May be null when the hub has no entry; the standby, privacy, sensor and music
            // indicators below are then hidden.
            val statusEnvelope = statusHub.cameraStates[item.cameraUid]
            // The cast to a nullable type yields null for a null body; a body of another type
            // throws ClassCastException.
            val cs = statusEnvelope?.body as CameraStatus?


            // standby indicator
            viewHolder.itemView.findViewById<ImageView>(R.id.imageview_stand_by).visibility =
                if (cs?.mStandbyMode == true) View.VISIBLE else View.GONE

            // privacy mode indicator
            viewHolder.itemView.findViewById<ImageView>(R.id.imageview_privacy_mode).visibility =
                if (cs?.mPrivacyMode == true) View.VISIBLE else View.GONE

            // sensor indicator (bindStatus == 3)
            viewHolder.itemView.findViewById<ImageView>(R.id.imageview_sensor).visibility =
                if (cs?.mBindStatus == 3) View.VISIBLE else View.GONE

            // music indicator
            viewHolder.itemView.findViewById<ImageView>(R.id.imageview_music).visibility =
                if (cs?.mPlayingMusic == true) View.VISIBLE else View.GONE


            // care plan badge
            val careImageView = viewHolder.itemView.findViewById<ImageView>(R.id.imageview_care_status)
            // Example: LOLCARE with a future expiredAt and playbacks 7 gives 7 and
            // ic_special_care_yearly_premium; missing data (-1), no active plan (0) or an unlisted
            // value hides the badge.
            val playbacks = carePlaybacks(item.extraInfo)

            val careRes: Int = when (playbacks) {
                1  -> R.drawable.ic_special_care_monthly
                2  -> R.drawable.ic_special_care_yearly
                6  -> R.drawable.ic_special_care_monthly_premium
                7  -> R.drawable.ic_special_care_yearly_premium
                10 -> R.drawable.ic_basic_care_monthly
                30 -> R.drawable.ic_basic_care_yearly
                else -> -1
            }
            careImageView.visibility = if (careRes != -1) View.VISIBLE else View.GONE
            if (careRes != -1) {
                careImageView.setImageDrawable(ContextCompat.getDrawable(mContext, careRes))
            }

            // admin or shared-user badge
            val adminImageView = viewHolder.itemView.findViewById<ImageView>(R.id.imageview_admin_or_not)
            // Order matters: an inaccessible camera gets ic_org whatever its owner; ic_person
            // applies only to accessible cameras not owned by the primary user.
            val adminRes: Int = when {
                !item.isAccessible()     -> R.drawable.ic_org
                !item.isOwnedByPrimaryUser -> R.drawable.ic_person
                else                     -> -1
            }
            adminImageView.visibility = if (adminRes != -1) View.VISIBLE else View.GONE
            if (adminRes != -1) {
                adminImageView.setImageDrawable(ContextCompat.getDrawable(mContext, adminRes))
            }



            // Without an envelope the wifi spinner and icon keep their previous state.
            if (statusEnvelope != null) {
                when (statusEnvelope.code) {
                    ApiStatus.LOADING -> {
                        viewHolder.itemView.findViewById<ProgressBar>(R.id.progress_wifi).visibility =
                            View.VISIBLE
                        viewHolder.itemView.findViewById<ImageView>(R.id.imageview_wifi).visibility =
                            View.GONE
                    }
                    ApiStatus.SUCCESS -> {
                        viewHolder.itemView.findViewById<ProgressBar>(R.id.progress_wifi).visibility =
                            View.GONE
                        val status = statusEnvelope.body as CameraStatus?
                        if (status != null) {
                            // aqi_impact results 2, 3 and 4 pick distinct icons; every other
                            // result uses ic_wifi_2, the same icon as the ERROR case.
                            val wifiQuality = CameraStatus.aqi_impact(status.mWifiQuality)
                            val wifiDrawableId = when (wifiQuality) {
                                2 -> R.drawable.ic_wifi_3
                                3 -> R.drawable.ic_wifi_4
                                4 -> R.drawable.ic_wifi_fail
                                else -> R.drawable.ic_wifi_2
                            }
                            val wifiDrawable = ContextCompat.getDrawable(viewHolder.itemView.context, wifiDrawableId)
                            val imageView = viewHolder.itemView.findViewById<ImageView>(R.id.imageview_wifi)
                            imageView.setImageDrawable(wifiDrawable)
                            imageView.visibility = View.VISIBLE


                            // check supported firmware for showing audio monitor overlay
                            val isSupported = viewModel.cloudRepository.isFirmwareSupported(
                                item.model,
                                status.mFirmwareVersion
                            )
                            // The overlay is set only for a SUCCESS status with a body; other
                            // codes leave it as it was.
                            viewHolder.audioMonitorOverlay.visibility =
                                if (isSupported) {
                                    View.VISIBLE
                                } else {
                                    View.GONE
                                }
                        }
                    }
                    ApiStatus.ERROR -> {
                        viewHolder.itemView.findViewById<ProgressBar>(R.id.progress_wifi).visibility =
                            View.GONE
                        val wifiDrawable = ContextCompat.getDrawable(viewHolder.itemView.context, R.drawable.ic_wifi_2)
                        val imageView = viewHolder.itemView.findViewById<ImageView>(R.id.imageview_wifi)
                        imageView.setImageDrawable(wifiDrawable)
                        imageView.visibility = View.VISIBLE


                    }
                }
            }

            // mask -- binding
            var displayMask = !item.ownerName.isNullOrEmpty() && "yes" == JSONObject(item.ownerName).optString("binding", "")
            val maskTextView = viewHolder.itemView.findViewById<TextView>(R.id.textview_mask_text)
            val maskLayout = viewHolder.itemView.findViewById<FrameLayout>(R.id.mask)

            // First matching branch wins. displayMask is true only when ownerName is JSON whose
            // "binding" is "yes"; a non-empty ownerName must parse as a JSON object, since
            // JSONObject throws JSONException otherwise and nothing here catches it. Privacy mode
            // with no session: the lookup yields null, null == false fails, and the pending check
            // runs next.
            when {
                !displayMask -> {
                    maskTextView.text =
                        mContext.getString(R.string.not_bound_camera_for_mask)
                    maskLayout.visibility = View.VISIBLE
                }
                (statusHub.cameraStates[item.cameraUid]?.body as CameraStatus?)?.mStandbyMode == true -> {
                    // Accessible cameras get the _owner string and others the _shared_user one;
                    // the privacy branch chooses the same way.
                    maskTextView.text = mContext.getString(
                        if (item.isAccessible()) R.string.standby_mode_owner else R.string.standby_mode_shared_user
                    )
                    maskLayout.visibility = View.VISIBLE
                }
                (statusHub.cameraStates[item.cameraUid]?.body as CameraStatus?)?.mPrivacyMode == true &&
                        streamingService?.sessions?.getOrDefault(item.cameraUid, null)?.isRtsp() == false -> {
                    maskTextView.text = mContext.getString(
                        if (item.isAccessible()) R.string.enable_privacy_mode_owner else R.string.enable_privacy_mode_shared_user
                    )
                    maskLayout.visibility = View.VISIBLE
                }
                // Loading mask for the pending camera, whose video view updateLiveStatus made
                // invisible.
                streamingService?.pendingCameraId == item.cameraUid -> {
                    maskTextView.text =
                        mContext.getText(R.string.load_camera)
                    maskLayout.visibility = View.VISIBLE
                }
                else -> {
                    maskLayout.visibility = View.GONE
                }
            }

            // bind camera status view: noise, temperature, humidity, air quality, and turn it into grey/red

            val sensorStatus = statusHub.cameraStates[item.cameraUid]?.body as CameraStatus?
            val setting = settingsRepository.getCamSetting(item.cameraUid)

            val isAccessible = item.isAccessible()
            val isBound = sensorStatus?.mBindStatus == 2
            val isStandbyMode = sensorStatus?.mStandbyMode == true
            val lastTemp = lastTemperatures[item.cameraUid]
            // A stored motion value wins; otherwise a status noise of -1000.0 counts as absent.
            // With no status, null != -1000.0 is true and sensorStatus?.mNoise yields null.
            val currentNoise = lastTemp ?: (if (sensorStatus?.mNoise != -1000.0) sensorStatus?.mNoise else null)
            // Stored as a string; toInt throws NumberFormatException for non-numeric text. Only 2
            // selects Fahrenheit, and the default "1" or any other number gives Celsius.
            val temperatureUnitRem: String = AppUtils.getStringPrefOrDefault(mContext, "settings_temp_unit", "1")

            // Determine whether to show Fahrenheit or Celsius
            val showFahrenheit = temperatureUnitRem.toInt() == 2
            val temperatureValue: Double? =
                if (sensorStatus?.mTemperature != -1000.0) sensorStatus?.mTemperature else null
            val currentTemp: Double? = temperatureValue
            val currentHumidity: Double? =
                if (sensorStatus?.mHumidity != -1000.0) sensorStatus?.mHumidity else null
            // Temperature, humidity and air quality use the same -1000 marker for a missing
            // reading.
            val currentAirQuality: Int? = if (sensorStatus?.mAirQuality == -1000) null else sensorStatus?.mAirQuality

            // All four flags are false without a CamSetting. Bounds are exclusive: noise 72.5 with
            // noiseLimit 70 turns red, while a temperature equal to temperatureMax stays grey.
            val isCurrentNoiseAboveThreshold =
                currentNoise != null && setting != null && currentNoise > setting.noiseLimit
            val isCurrentTempAboveThreshold = currentTemp != null && setting != null &&
                    (currentTemp > setting.temperatureMax || currentTemp < setting.temperatureMin)
            val isCurrentHumidityAboveThreshold = currentHumidity != null && setting != null &&
                    (currentHumidity > setting.humidityMax || currentHumidity < setting.humidityMin)
            val isCurrentAirQualityAboveThreshold =
                currentAirQuality != null && setting != null && currentAirQuality > setting.airQualityLimit


            // Set visibility of status text views based on camera status
            viewHolder.itemView.findViewById<TextView>(R.id.textview_noise).visibility =
                if (isAccessible && !isStandbyMode) View.VISIBLE else View.GONE
            // Noise needs only an accessible camera outside standby; temperature, humidity and air
            // quality also need mBindStatus 2. No status counts as not bound and not in standby.
            viewHolder.itemView.findViewById<TextView>(R.id.textview_temperature).visibility =
                if (isAccessible && isBound && !isStandbyMode) View.VISIBLE else View.GONE
            viewHolder.itemView.findViewById<TextView>(R.id.textview_humidity).visibility =
                if (isAccessible && isBound && !isStandbyMode) View.VISIBLE else View.GONE
            viewHolder.itemView.findViewById<TextView>(R.id.textview_air_quality).visibility =
                if (isAccessible && isBound && !isStandbyMode) View.VISIBLE else View.GONE


            // Update text for status views
            viewHolder.itemView.findViewById<TextView>(R.id.textview_noise).text =
                (currentNoise?.toString() ?: mContext.getString(R.string.no_value)) + " " + mContext.getString(R.string.noise_unit)
            // The unit label is picked here from the same showFahrenheit flag that
            // formatTemperature receives with the raw value.
            viewHolder.itemView.findViewById<TextView>(R.id.textview_temperature).text =
                AppUtils.formatTemperature(mContext, showFahrenheit, temperatureValue) + " " +
                        if (showFahrenheit) mContext.getString(R.string.unit_of_temperature_fahrenheit) else mContext.getString(R.string.unit_of_temperature_celsius)

            // Humidity 41.5 shows "41.5 %"; a missing value shows the no_value string followed by
            // " %".
            viewHolder.itemView.findViewById<TextView>(R.id.textview_humidity).text =
                (currentHumidity?.toString() ?: mContext.getString(R.string.no_value)) + " %"
            // getQualityLabel receives the possibly null reading and supplies the whole text; no
            // unit is appended.
            viewHolder.itemView.findViewById<TextView>(R.id.textview_air_quality).text =
                AppUtils.getQualityLabel(mContext, currentAirQuality)

            // Set compound drawables on start
            viewHolder.itemView.findViewById<TextView>(R.id.textview_noise).setCompoundDrawablesRelativeWithIntrinsicBounds(
                if (isCurrentNoiseAboveThreshold) R.drawable.ic_noise_red else R.drawable.ic_noise_grey, 0, 0, 0
            )
            // Each start drawable switches between red and grey versions; the zeros leave top, end
            // and bottom empty.
            viewHolder.itemView.findViewById<TextView>(R.id.textview_temperature).setCompoundDrawablesRelativeWithIntrinsicBounds(
                if (isCurrentTempAboveThreshold) R.drawable.ic_temperature_hot_red else R.drawable.ic_temperature_hot_grey, 0, 0, 0
            )
            viewHolder.itemView.findViewById<TextView>(R.id.textview_humidity).setCompoundDrawablesRelativeWithIntrinsicBounds(
                if (isCurrentHumidityAboveThreshold) R.drawable.ic_humidity_red else R.drawable.ic_humidity_grey, 0, 0, 0
            )
            viewHolder.itemView.findViewById<TextView>(R.id.textview_air_quality).setCompoundDrawablesRelativeWithIntrinsicBounds(
                if (isCurrentAirQualityAboveThreshold) R.drawable.ic_air_red else R.drawable.ic_air_grey, 0, 0, 0
            )


        }

    }

    /**
     * Counts the header row, so it is one more than the number of cameras while the header is at
     * index 0.
     */
    override fun getItemCount(): Int {
        return items.size
    }

    // Status bar height from the system, or the app's fallback dimension
    private fun getStatusBarHeight(context: Context): Int {
        // getDimension returns pixels as a float, truncated here.
        val fallback = context.resources.getDimension(R.dimen.camera_list_adapter).toInt()
        // getIdentifier returns 0 when the platform has no such resource, which selects the
        // fallback. Used only for tablets in landscape.
        val identifier = context.resources.getIdentifier("status_bar_height", "dimen", "android")
        return if (identifier > 0) context.resources.getDimensionPixelSize(identifier) else fallback
    }

    // -1 without plan data, 0 without an active care plan, otherwise the plan's "playbacks" value
    private fun carePlaybacks(savePlans: String?): Int {
        if (savePlans == null) {
            return -1
        }
        // An empty string skips parsing and counts as no active plan. A non-empty value must be a
        // JSON object, because this first parse sits outside any try and invalid JSON throws
        // JSONException to onBindViewHolder.
        val hasActivePlan =
            if (savePlans.isNotEmpty() && JSONObject(savePlans).optJSONObject("LOLCARE") != null) {
                val expiredAt = try {
                    JSONObject(savePlans).optJSONObject("LOLCARE")?.optString("expiredAt") ?: ""
                } catch (e: Exception) {
                    ""
                }
                // Active only when expiredAt is present and converts to a time after now; a past
                // date makes the method return 0.
                !TextUtils.isEmpty(expiredAt) && DateTimeUtils.toEpochMillis(expiredAt) > System.currentTimeMillis()
            } else {
                false
            }
        if (!hasActivePlan) {
            return 0
        }
        return try {
            // optInt gives 0 when playbacks is missing or not numeric.
            JSONObject(savePlans).optJSONObject("LOLCARE")?.optInt("playbacks") ?: 0
        } catch (e: Exception) {
            0
        }
    }

    companion object {
        /**
         * Multiplies by the adapter context's display density and truncates toward zero: 16dp at
         * density 2.0 is 32px, 3dp at 1.5 is 4px.
         */
        fun dpToPx(cameraListAdapter: CameraListAdapter, dp: Int): Int {
            val density =
                cameraListAdapter.mContext.resources.displayMetrics.density
            return (dp * density).toInt()
        }


    }
}
