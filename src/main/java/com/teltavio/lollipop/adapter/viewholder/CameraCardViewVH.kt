/*
 * Binds one camera card in a RecyclerView: preview image, baby avatar, name, share label, Wi-Fi
 * signal, privacy and music indicators, a loading spinner and an overlay mask. A new holder starts
 * with the spinner visible and the default preview. updateCameraStatus hides the spinner and picks
 * the Wi-Fi icon from the CameraStatus and the CameraManager connection state. The noNetwork flag,
 * set by showNoNetwork and cleared by updateCameraStatus, works with the icon's visibility to
 * answer isNoNetworkShown, and babyIconUrl lets loadBabyIcon skip loading the same picture again.
 */
package com.teltavio.lollipop.adapter.viewholder

import android.content.Context
import android.net.Uri
import androidx.recyclerview.widget.RecyclerView
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.teltavio.lollipop.R
import com.teltavio.lollipop.communication.CameraManager
import messaging.CameraStatus
import com.teltavio.lollipop.utils.DeveloperUtils
import com.teltavio.lollipop.util.ImageLoader
import com.teltavio.lollipop.widget.CircleIconButton
import com.teltavio.lollipop.widget.CustomFontTextView
import com.teltavio.lollipop.widget.LollipopRefreshView
import eu.gsottbauer.equalizerview.EqualizerView

class CameraCardViewVH(root: View) : RecyclerView.ViewHolder(root) {
    private val root = itemView
    private val babyIcon = itemView.findViewById<CircleIconButton>(R.id.baby_icon)
    private val cameraPreview = itemView.findViewById<ImageView>(R.id.camera_preview)
    private val musicEqualizer = itemView.findViewById<EqualizerView>(R.id.music_icon)
    private val wifiIcon = itemView.findViewById<ImageView>(R.id.wifi_icon)
    private val privacyIcon = itemView.findViewById<ImageView>(R.id.privacy_icon)
    private val moreIcon = itemView.findViewById<ImageView>(R.id.more_icon)
    private val cameraName = itemView.findViewById<CustomFontTextView>(R.id.camera_name)
    private val shareLabel = itemView.findViewById<TextView>(R.id.share_label)
    private val protocolText = itemView.findViewById<TextView>(R.id.connect_protocol_textview)
    private val maskLayout = itemView.findViewById<View>(R.id.mask_layout)
    private val maskTipText = itemView.findViewById<TextView>(R.id.mask_tip_text)
    private val loadingView = itemView.findViewById<LollipopRefreshView>(R.id.camera_loading)

    private val defaultImageRes = R.mipmap.camera_default_img

    private var babyIconUrl: String? = null
    private var wifiSsid: String? = null
    private var noNetwork: Boolean = false

    /**
     * The protocol label's developer-mode check runs only here, so a mode change shows only on
     * holders created afterwards.
     */
    init {
        babyIcon.isClickable = false
        cameraName.setTypeface(CustomFontTextView.FontStyle.MEDIUM)
        DeveloperUtils.getDeveloperUtils().run {
            protocolText.visibility = if (isDeveloperMode()) View.VISIBLE else View.GONE
        }

        musicEqualizer.visibility = View.GONE
        loadingView.setRepeating(true)
        loadingView.visibility = View.VISIBLE
        showDefaultPreview()
    }

    /**
     * Stored on the card's root view, so anything reading the root's tag sees the same value.
     */
    var tag: Any
        get() = root.tag
        set(value) {
            root.tag = value
        }

    /**
     * A null or empty url shows the default image at once; otherwise the loader is also given that
     * default resource.
     */
    fun showCameraPreview(context: Context, previewUrl: String?) {
        if (!TextUtils.isEmpty(previewUrl)) {
            ImageLoader.loadImage(context, cameraPreview, Uri.parse(previewUrl), R.mipmap.camera_default_img)
        } else {
            showDefaultPreview()
        }
    }

    fun showDefaultPreview() {
        cameraPreview.setImageResource(defaultImageRes)
    }

    fun loadBabyIcon(context: Context, url: String?) {
        // Skips the reload when the same non-empty url was loaded last. An empty url resets the
        // icon and clears babyIconUrl.
        if (!TextUtils.isEmpty(babyIconUrl) && url == babyIconUrl) {
            return
        }

        if (!TextUtils.isEmpty(url)) {
            babyIconUrl = url
            ImageLoader.loadScaledImage(context, babyIcon, url, R.drawable.icon_baby_default, babyIcon.targetWidth)
        } else {
            resetBabyIcon()
        }
    }

    /**
     * Drops the loaded baby image (and any load in flight) so a recycled card shows the default.
     */
    fun resetBabyIcon() {
        // Cleared first so the next loadBabyIcon with any non-empty url loads again instead of
        // being skipped.
        babyIconUrl = null
        Glide.with(babyIcon).clear(babyIcon)
        babyIcon.setBackgroundResource(R.drawable.icon_baby_default)
    }

    fun setShareLabel(shareLabel: String) {
        this.shareLabel.text = shareLabel
    }

    fun setShareLabelVisibility(visibility: Int) {
        this.shareLabel.visibility = visibility
    }

    fun setCameraName(cameraName: String?) {
        this.cameraName.text = cameraName
    }

    /**
     * A null or empty ssid forces the no-connect icon visible; a non-empty ssid is only stored and
     * leaves the icon as it was.
     */
    fun setWifiStatus(wifiSsid: String?) {
        if (TextUtils.isEmpty(wifiSsid)) {
            wifiIcon.setImageResource(R.drawable.icon_wifi_no_connect)
            wifiIcon.visibility = View.VISIBLE
        }
        this.wifiSsid = wifiSsid
    }

    fun updateCameraStatus(cameraStatus: CameraStatus?) {
        // Each call first clears the no-network flag and the spinner, so the card's state comes
        // only from this status.
        noNetwork = false
        hideLoading()
        Log.d(TAG, "Name: ${cameraName.text}, cameraStatus mFailTimes:${cameraStatus?.mFailTimes}," + " mWifiQuality: ${cameraStatus?.mWifiQuality}")
        when {
            cameraStatus == null -> showNoNetwork()
            // Falls to no-network when the manager is not initialized, the camera is not
            // connected, there are three or more failures, or quality is -255 or lower.
            !CameraManager.isInitialized() || !CameraManager.getInstance().isCameraConnected(cameraStatus.mCameraId) || cameraStatus.mFailTimes >= 3 || cameraStatus.mWifiQuality <= -255 -> showNoNetwork()
            else -> {
                var shouldshowWifi = false
                val wifiIconRes: Int
                // Reached with 0 to 2 failures and quality above -255. Only zero failures while
                // online updates the share label; any other case sets the no-connect icon but
                // leaves it hidden.
                if (cameraStatus.mFailTimes == 0 && cameraStatus.mOnline) {
                    setShareLabelVisibility(cameraStatus.mShareLabelVisibility)
                    wifiIcon.visibility = View.GONE
                    // only a weak signal is shown
                    if (cameraStatus.mWifiQuality in -254..69) {
                        shouldshowWifi = true
                        wifiIconRes = if (cameraStatus.mWifiQuality > 60) R.drawable.icon_wifi_signal_weak else R.drawable.icon_wifi_signal_very_weak
                    } else {
                        wifiIconRes = R.drawable.icon_wifi_no_connect
                    }
                } else {
                    wifiIconRes = R.drawable.icon_wifi_no_connect
                }
                wifiIcon.setImageResource(wifiIconRes)
                wifiIcon.visibility = if (shouldshowWifi) View.VISIBLE else View.GONE
            }
        }
    }

    fun setMusicPlaying(shouldPlay: Boolean) {
        // a() is called only when c() returns false and b() only when it returns true; the
        // equalizer is visible exactly when shouldPlay is true.
        if (shouldPlay) {
            if (!musicEqualizer.c()) {
                musicEqualizer.a()
            }
        } else {
            if (musicEqualizer.c()!!) {
                musicEqualizer.b()
            }
        }
        musicEqualizer.visibility = if (shouldPlay) View.VISIBLE else View.GONE
    }

    fun showNoNetwork() {
        Log.d(TAG, "showNoNetWorkAvailable")
        wifiIcon.setImageResource(R.drawable.icon_wifi_no_connect)
        wifiIcon.visibility = View.VISIBLE
        // isNoNetworkShown reads this flag, which stays set until the next updateCameraStatus.
        noNetwork = true
    }

    fun setPrivacyState(state: Int) {
        // Only state 1 shows the privacy icon; every other value hides it.
        privacyIcon.visibility = if (state == 1) View.VISIBLE else View.GONE
    }

    fun setProtocolText(protocolText: String) {
        this.protocolText.text = protocolText
    }

    fun setMoreOnClickListener(listener: View.OnClickListener) {
        moreIcon.setOnClickListener(listener)
    }

    fun setMoreTag(tag: String?) {
        moreIcon.tag = tag
    }

    fun hideMask() {
        maskLayout.visibility = View.GONE
    }

    /**
     * Both mask methods share one overlay and only swap its text; hideMask removes it.
     */
    fun showStandbyMask(context: Context) {
        maskLayout.visibility = View.VISIBLE
        maskTipText.text = context.resources.getText(R.string.main_activity_mask_standby)
    }

    fun showBoundByOthersMask(context: Context) {
        maskLayout.visibility = View.VISIBLE
        maskTipText.text = context.resources.getText(R.string.main_activity_mask_bind_by_others)
    }

    /**
     * The more button goes INVISIBLE, not GONE, so the row keeps its space while loading;
     * hideLoading brings it back.
     */
    fun showLoading() {
        loadingView.startRefreshing()
        loadingView.visibility = View.VISIBLE
        moreIcon.visibility = View.INVISIBLE
    }

    fun hideLoading() {
        loadingView.stopRefreshing()
        loadingView.visibility = View.GONE
        moreIcon.visibility = View.VISIBLE
    }

    /**
     * Derived from the spinner's visibility, so this is true for a fresh holder until hideLoading
     * or updateCameraStatus runs.
     */
    fun isLoading(): Boolean {
        return loadingView.visibility == View.VISIBLE
    }

    fun isNoNetworkShown(): Boolean {
        // Needs both the flag and a visible icon. setWifiStatus with an empty ssid shows the same
        // icon without setting the flag, so that case reads as false.
        return wifiIcon.visibility == View.VISIBLE && noNetwork
    }

    companion object {

        private val TAG = "CameraCardViewVH"
    }
}
