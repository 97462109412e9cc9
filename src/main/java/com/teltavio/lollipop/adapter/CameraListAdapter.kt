/*
 * Shows one card per camera in a RecyclerView, followed by a single footer row. Four SparseArray
 * caches, keyed by the hashCode of each camera uid, hold the card's adapter position, its item
 * info, the bound ViewHolder and the latest status. onBindViewHolder fills the position and info
 * caches, and bindCameraCard records the holder. updateCameraStatus stores an incoming status and
 * redraws that one row through the position cache. Clicks on cards and on the more button pass a
 * shared 200 ms throttle before they reach the listener, and a more click builds a CameraViewState
 * from the caches.
 */
package com.teltavio.lollipop.adapter

import android.content.Context
import androidx.recyclerview.widget.RecyclerView
import android.text.TextUtils
import android.util.Log
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.teltavio.lollipop.R
import com.teltavio.lollipop.adapter.item.CameraItemInfo
import com.teltavio.lollipop.adapter.item.CameraViewState
import com.teltavio.lollipop.adapter.viewholder.CameraCardViewVH
import com.teltavio.lollipop.adapter.viewholder.ListHolder
import messaging.CameraStatus
import com.teltavio.lollipop.communication.router.MessageRouterUtils
import com.teltavio.lollipop.utils.DeviceHelper
import com.teltavio.lollipop.provider.LollipopContent
import com.parse.ParseUser

/**
 * Shows the cameras as cards, followed by a footer item.
 */
class CameraListAdapter(private val mContext: Context,
                        private val mDataSet: ArrayList<CameraItemInfo>,
                        private val mOnItemClickListener: OnCameraClickListener) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), View.OnClickListener {

    private val TAG = CameraListAdapter::class.java.simpleName

    /**
     * View type codes. onCreateViewHolder checks its second argument against these, because
     * RecyclerView passes the view type there even though the parameter is named position.
     */
    private val VIEW_TYPE_FOOTER = 1001
    private val VIEW_TYPE_ITEM = 1002

    /**
     * Time of the last click that was let through. It starts at 0, so the first click always
     * passes.
     */
    private var lastClickTime: Long = 0

    /**
     * Every cache uses cameraUid.hashCode() as its key, not the uid string, so all reads and
     * writes must hash the uid the same way.
     */
    private val positionByUid = SparseArray<Int>()//Cache the position of each camera, keyed by camera uid hash
    private val cameraInfoByUid = SparseArray<CameraItemInfo>()//Cache the cameraInfo, keyed by camera uid hash
    private val viewHolderByUid = SparseArray<CameraCardViewVH>()//Cache the ViewHolder reference, keyed by camera uid hash
    private val statusByUid = SparseArray<CameraStatus>()//Cache the latest camera status, keyed by camera uid hash

    interface OnCameraClickListener {
        fun onItemClick(v: View)

        fun onFooterClick()

        fun onMoreClick(state: CameraViewState)
    }

    /**
     * If a holder is cached for this uid, the status is pushed into it at once. The status is
     * always stored so that later binds can apply it. A redraw follows only if the camera has a
     * cached position, which means it was bound at least once.
     */
    fun updateCameraStatus(cameraUid: String, cameraStatus: CameraStatus) {
        if (viewHolderByUid.indexOfKey(cameraUid.hashCode()) > -1) {
            viewHolderByUid.get(cameraUid.hashCode()).setTag(cameraStatus)
        }
        statusByUid.put(cameraUid.hashCode(), cameraStatus)//Update camera status
        notifyCameraChanged(cameraUid)
    }

    /**
     * Check if the onClick event has been throttled, incase users tends to click in high frequency
     */
    private val isClickThrottled: Boolean
        get() {
            val now = System.currentTimeMillis()
            // The comparison is strict. With a last click at 1000, clicks at 1150 and 1200 are
            // dropped and leave lastClickTime unchanged, while a click at 1201 passes and becomes
            // the new reference.
            if (now > lastClickTime + THROTTLE) {
                lastClickTime = now
                return false
            }
            return true
        }

    override fun getItemViewType(pos: Int): Int {
        // The footer is always the last position. With 3 cameras, itemCount is 4, positions 0 to 2
        // are cards and 3 is the footer. With no cameras, position 0 is the footer.
        return if (pos == itemCount - 1) VIEW_TYPE_FOOTER else VIEW_TYPE_ITEM
    }

    override fun getItemCount(): Int {
        // The extra row is the footer, which has no entry in mDataSet.
        return mDataSet.size + 1
    }

    override fun onClick(v: View) {
        // One throttle covers both card taps and more-button taps, so a quick tap on another card
        // is also dropped.
        if (isClickThrottled)
            return
        // The more icon's tag is cast to String and used as the camera uid, which bindCameraCard
        // sets through setMoreTag. A more click whose tag is null is ignored.
        if (v.id != R.id.more_icon)
            mOnItemClickListener.onItemClick(v)
        else
            v.tag?.let {
                //Process more click event.
                mOnItemClickListener.onMoreClick(buildViewState(it as String))
            }
    }

    override fun onCreateViewHolder(container: ViewGroup, position: Int): RecyclerView.ViewHolder {
        var holder: RecyclerView.ViewHolder

        val inflater = LayoutInflater.from(container.context)

        if (position == VIEW_TYPE_FOOTER) {
            val v = inflater.inflate(R.layout.list_footer_liveview, container, false)
            holder = ListHolder(v)
        } else {
            val v = inflater.inflate(R.layout.list_item_live_view, container, false)
            holder = CameraCardViewVH(v)
        }
        return holder
    }

    override fun onBindViewHolder(vh: RecyclerView.ViewHolder, pos: Int) {
        // With no signed-in user, nothing is bound, so a recycled holder keeps what it last
        // showed.
        ParseUser.getCurrentUser() ?: return
        if (vh is ListHolder) {
            vh.itemView.setOnClickListener({
                mOnItemClickListener.onFooterClick()
            })
        } else if (vh is CameraCardViewVH) {
            Log.d(TAG, "onBindViewHolder index:" + pos)

            // Indexing mDataSet by pos is valid here because the footer is always last, so every
            // card position is below mDataSet.size.
            val cameraInfo = mDataSet[pos]

            cameraInfoByUid.put(cameraInfo.cameraUid.hashCode(), cameraInfo)
            // These entries let updateCameraStatus and notifyCameraChanged find this row again
            // later.
            positionByUid.put(cameraInfo.cameraUid.hashCode(), pos)

            // updateCameraCardState may remove this listener afterwards for cameras that are not
            // owned or are in standby.
            vh.itemView.setOnClickListener(this)
            vh.setMoreOnClickListener(this)

            bindCameraCard(vh, cameraInfo)
        }
    }

    private fun bindCameraCard(vh: CameraCardViewVH, cameraInfo: CameraItemInfo) {

        Log.d(TAG, "initCameraViewVH " + cameraInfo.cameraName + " cameraUid:" + cameraInfo.cameraUid + " isShowLoading " + vh.isLoading)

        // No cached status means the camera has not reported yet, so the loading view is shown.
        // Once updateCameraStatus stores a status, the next bind hides it.
        if (statusByUid.get(cameraInfo.cameraUid.hashCode()) != null){
            Log.d(TAG, "initCameraViewVH LoadingView hide ")

            // A status is already known, so a rebound ViewHolder must not keep showing the loading view
            if (vh.isLoading)
                vh.hideLoading()
        } else {
            vh.showLoading()
        }

        vh.setCameraName(cameraInfo.cameraName)

        val protocol = MessageRouterUtils.getConnectionProtocol(cameraInfo.cameraUid)
        vh.setProtocolText(protocol)

        //Display shared icon
        if (cameraInfo.isShared) {
            vh.setShareLabel(mContext.getString(R.string.main_activity_liveview_shared_by, cameraInfo.sharedBy))
        }
        // The label text is set only for shared cameras, but visibility is reset on every bind
        // because holders are recycled between cameras.
        vh.setShareLabelVisibility(if (cameraInfo.isShared) View.VISIBLE else View.GONE)

        if (TextUtils.isEmpty(cameraInfo.previewUrl)) {
            vh.showDefaultPreview()
        } else {
            vh.showCameraPreview(mContext, cameraInfo.previewUrl)
        }

        //Load baby's icon
        if (!TextUtils.isEmpty(cameraInfo.babyIconUrl)) {
            vh.loadBabyIcon(mContext, cameraInfo.babyIconUrl)
        } else {
            vh.resetBabyIcon()
        }

        vh.setMusicPlaying(false)

        //Apply the cached camera status
        if (statusByUid.get(cameraInfo.cameraUid.hashCode()) != null) {
            // The cached status is applied again on every bind, so a recycled or new holder shows
            // the latest known state.
            vh.setTag(statusByUid.get(cameraInfo.cameraUid.hashCode()))
        }

        // Connectivity is checked once, at bind time, from the device's current network state.
        if (!DeviceHelper.isNetworkAvailable(mContext)) {
            vh.showNoNetwork()
        }

        vh.setWifiStatus(cameraInfo.wifiStatus)

        vh.updateCameraStatus(cameraInfo)

        //The more button carries the camera uid, read back in onClick
        vh.setMoreTag(cameraInfo.cameraUid)

        // A recycled holder may still be registered under a previous camera's uid. Removing that
        // entry first keeps one uid per holder, so updateCameraStatus never pushes another
        // camera's status into it.
        val previousIndex = viewHolderByUid.indexOfValue(vh)
        if (previousIndex > -1) {
            viewHolderByUid.removeAt(previousIndex)
        }
        viewHolderByUid.put(cameraInfo.cameraUid.hashCode(), vh)

        vh.setPrivacyState(cameraInfo.privacyState)

        // This clears any mask left from the holder's previous camera before updateCameraCardState
        // picks a new one.
        vh.hideMask()

        updateCameraCardState(cameraInfo, vh, cameraInfo.cameraUid)
    }

    private fun updateCameraCardState(cameraInfo: CameraItemInfo, vh: CameraCardViewVH, cameraUid: String) {
        // The order of checks matters. A camera that is not owned gets the bound-by-others mask
        // even if it is in standby. An owned camera with a standby status gets the standby mask.
        // Both cases remove the card's click listener, but the more button keeps its listener.
        when {
            !cameraInfo.isOwned -> {
                vh.hideLoading()
                vh.showBoundByOthersMask(mContext)
                vh.itemView.setOnClickListener(null)
            }
            statusByUid.get(cameraUid.hashCode()) != null && statusByUid.get(cameraUid.hashCode()).standby -> {
                vh.showStandbyMask(mContext)
                vh.itemView.setOnClickListener(null)
            }
        }
    }

    /*
     * Drops the cached status of owned cameras so that their cards show the loading state again
     */
    fun resetLoadingState() {
        // Only cameras with a cached holder are visited, and shared cameras keep their status.
        // After notifyDataSetChanged, the affected cards find no status and show loading again.
        for (i in 0 until viewHolderByUid.size()) {
            val cameraUid: Int = viewHolderByUid.keyAt(i)

            var item: CameraItemInfo? = cameraInfoByUid.get(cameraUid)
            if (item != null && item.isOwned) {
                Log.d(TAG, cameraInfoByUid.get(cameraUid).cameraName + " show Loading...")

                statusByUid.remove(cameraUid)
            }
        }
        notifyDataSetChanged()
    }

    /**
     * Hides loading on every cached holder and drops the position, holder and info caches.
     * Statuses are kept, so the next bind applies them. Until rebinding, updateCameraStatus cannot
     * redraw any row.
     */
    fun releaseViewHolders() {
        positionByUid.clear()

        for (i in 0 until viewHolderByUid.size()) {
            val cameraUid: Int = viewHolderByUid.keyAt(i)
            viewHolderByUid.get(cameraUid).hideLoading()
        }
        viewHolderByUid.clear()
        cameraInfoByUid.clear()
        notifyDataSetChanged()
    }

    /**
     * Drops all four caches, statuses included, without notifying, so the cards on screen keep
     * their current look until the next bind.
     */
    fun clearCaches() {
        positionByUid.clear()
        viewHolderByUid.clear()
        statusByUid.clear()
        cameraInfoByUid.clear()
    }

    /**
     * Construct the view state including current camera, privacy state, network state, standby state and sharing state
     */
    private fun buildViewState(cameraUid: String): CameraViewState {
        var ssid: String? = null
        val status = statusByUid.get(cameraUid.hashCode())
        val vh = viewHolderByUid.get(cameraUid.hashCode())
        val user = ParseUser.getCurrentUser()
        // The SSID comes from the stored shared-user record for this camera and the current user,
        // if one exists.
        val dbTag = LollipopContent.SharedUser.getSharedUser(mContext, cameraUid, user.objectId)
        if (dbTag != null) {
            ssid = dbTag.ssid
        }
        // The holder's tag is read as CameraItemInfo. With no cached holder, cameraInfo is null,
        // and the privacy, shared and bound-by-others flags fall back to false.
        val cameraInfo = vh?.let { it.tag as CameraItemInfo }

        return CameraViewState(cameraUid,
                cameraInfo != null && cameraInfo.privacyState == 1,
                vh?.isNoNetworkShown ?: true,
                status?.standby ?: false,
                cameraInfo?.isShared ?: false,
                if (cameraInfo == null) false else !cameraInfo.isOwned,
                status?.wifiSsid ?: null,
                ssid)
    }

    private fun notifyCameraChanged(cameraUid: String) {
        // Returns without notifying when the camera has no cached position, for example before its
        // first bind or after releaseViewHolders or clearCaches.
        val position: Int = (positionByUid.get(cameraUid.hashCode()))?.let { it } ?: return
        Log.d(TAG, "notifyItemChanged index: " + position)

        notifyItemChanged(position)
    }

    companion object {
        /**
         * The throttle window in milliseconds used by isClickThrottled.
         */
        private val THROTTLE: Long = 200L
    }
}
