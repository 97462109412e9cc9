/*
 * Lets the user view and save the four virtual wall lines for one camera, identified by a uid
 * passed as an intent extra. onCreate reads the camera and its setting from the local content
 * provider, loads a preview image behind the wall overlay, and asks the server for the camera
 * settings. The reply redraws the lines, is stored in the local row and is pushed to the camera
 * through CamSettingSync. Two global layout listeners set flags so that applyLayout resizes the
 * region and the wall view only after both have been laid out. Saving turns the overlay's corner
 * ratios into four line strings, sends them to the server, writes them to the local row, and
 * closes the screen once the server confirms.
 */
package com.teltavio.lollipop.settings

import android.net.Uri
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import app.network.ApiException
import com.teltavio.lollipop.ActionBarHelper
import com.teltavio.lollipop.R
import app.api.ParseResultCallback
import com.teltavio.lollipop.api.ApiClient
import com.teltavio.lollipop.api.ApiResponseParser
import com.teltavio.lollipop.apis.ApiConstants.ApiKeys
import com.teltavio.lollipop.communication.sync.CamSettingSync
import com.teltavio.lollipop.provider.LollipopContent
import com.teltavio.lollipop.util.ImageLoader
import com.teltavio.lollipop.utils.PreferenceUtils
import com.teltavio.lollipop.utils.ScreenHeightUtil
import toast.ToastHolder
import com.teltavio.lollipop.widget.CustomFontButton
import com.teltavio.lollipop.widget.VirtualWallView
import org.json.JSONObject

class VirtualWallSettingActivity : AppCompatActivity(), View.OnClickListener, ParseResultCallback {

    private var actionBar: ActionBarHelper? = null
    /**
     * Set on the first applyLayout call that passes the readiness check, so the resize runs once
     * even though the layout listeners keep firing.
     */
    private var heightApplied = false
    /**
     * Set by the wall view's global layout listener; applyLayout needs this flag and regionLaidOut
     * both true.
     */
    private var wallLaidOut = false
    private var regionLaidOut = false
    private lateinit var videoPreview: ImageView
    private var virtualWallView: VirtualWallView? = null
    private lateinit var virtualWallRegion: View
    private var cameraUid: String? = null
    private var babyCamera: LollipopContent.BabyCamera? = null
    private var camSetting: LollipopContent.CamSetting? = null
    /**
     * pushCamSetting only syncs a setting whose mType equals this value.
     */
    private val requiredType = 1
    /**
     * Created lazily by findCachedView and maps each view id to the view found on its first
     * lookup.
     */
    private var viewCache: HashMap<Int, View>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val intent = intent
        // Without the extra there is no camera to edit, so the screen toasts and closes before any
        // layout is inflated.
        if (!intent.hasExtra(EXTRA_CAMERA_UID)) {
            ToastHolder.showToast(this, R.string.cannot_get_camera_from_db)
            finish()
            return
        }

        cameraUid = intent.getStringExtra(EXTRA_CAMERA_UID)
        babyCamera = LollipopContent.BabyCamera.findByUid(this, cameraUid)
        camSetting = LollipopContent.CamSetting.findByCameraUid(this, cameraUid)

        // Both rows are needed: babyCamera supplies the preview URL, and camSetting supplies the
        // lines and the uid used when saving.
        if (babyCamera == null || camSetting == null) {
            ToastHolder.showToast(this, R.string.cannot_get_camera_from_db)
            finish()
            return
        }

        setContentView(R.layout.activity_virtual_wall)
        setupActionBar()

        virtualWallView = findViewById(R.id.virtual_wall_view) as VirtualWallView?
        virtualWallView?.let {
            it.setDrawLayoutBound(false)
            // The listener is never removed, so it fires on every layout pass; heightApplied
            // inside applyLayout keeps the resize to a single run.
            it.viewTreeObserver.addOnGlobalLayoutListener(
                    object : ViewTreeObserver.OnGlobalLayoutListener {
                        override fun onGlobalLayout() {
                            wallLaidOut = true
                            this@VirtualWallSettingActivity.applyLayout()
                        }
                    })
        }
        videoPreview = findViewById(R.id.video_preview) as ImageView
        virtualWallRegion = findViewById(R.id.virtual_wall_region)
        virtualWallRegion.viewTreeObserver.addOnGlobalLayoutListener(
                object : ViewTreeObserver.OnGlobalLayoutListener {
                    override fun onGlobalLayout() {
                        regionLaidOut = true
                        this@VirtualWallSettingActivity.applyLayout()
                    }
                })
        (findCachedView(R.id.save_btn) as CustomFontButton).setOnClickListener(this)

        // Both calls come after the views are bound, because the image goes into videoPreview and
        // the settings reply draws on virtualWallView.
        loadPreviewImage()
        requestCameraSettings()
    }

//////////////////////Private methods

    private fun setupActionBar() {
        actionBar = ActionBarHelper(this, findViewById(R.id.action_bar_layout)).apply {
            setTitle(R.string.live_view_virtual_wall_label)
            setLeftActionImage(R.drawable.btn_back02_bg)
            setLeftActionClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    onBackPressed()
                }
            })
        }
    }

    /**
     * Shares the activity's lock with applyLayout. It runs after a server reply has been stored
     * and after Save is tapped, and does nothing when camSetting is null or has another type.
     */
    @Synchronized
    private fun pushCamSetting() {
        val cs = camSetting

        if (cs != null && cs.mType == requiredType) {
            CamSettingSync.sync(cs)
        }
    }

    @Synchronized
    private fun applyLayout() {

        // Layout params are changed only after both views have had a layout pass.
        if (!wallLaidOut || !regionLaidOut) return

        if (heightApplied) {
            return
        } else {
            heightApplied = true
        }

        // The region and the wall view both get the height from ScreenHeightUtil. The wall bounds
        // pass 0 and the screen width, then 0 and that same height.
        val lp = virtualWallRegion.getLayoutParams() as RelativeLayout.LayoutParams
        lp.height = ScreenHeightUtil.getHeight(this)
        virtualWallRegion.setLayoutParams(lp)

        virtualWallView?.let {
            val wallLp = it.getLayoutParams() as FrameLayout.LayoutParams
            wallLp.height = ScreenHeightUtil.getHeight(this)
            it.setLayoutParams(wallLp)
            it.setBounds(0, PreferenceUtils.getScreenWidth(this), 0, wallLp.height)
        }

        // Draws whatever camSetting holds at this moment, which is the local row until the server
        // reply replaces it.
        this.updateWallView()
    }

    /**
     * Before completing the download and decode image, show a default image so it's not blank.
     */
    private fun loadPreviewImage() {
        val w = PreferenceUtils.getScreenWidth(this)
        val h = ScreenHeightUtil.getHeight(this)

        val bc = babyCamera
        // With no preview URL nothing is loaded and videoPreview keeps the image from the layout.
        if (TextUtils.isEmpty(bc?.mPreviewUrl)) {
            return
        }

        bc?.let {
            val src = Uri.parse(bc.mPreviewUrl)
            // The default mipmap shows until the image is ready, requested at screen width by
            // ScreenHeightUtil height.
            ImageLoader.loadImage(this, videoPreview, src, R.mipmap.camera_default_img, w, h)
        }
    }

    private fun updateWallView() {
        val cs = camSetting

        if (cs != null) {
            virtualWallView?.setVisibility(View.VISIBLE)
            virtualWallView?.let {
                it.setLines(cs.virtualWallLine1, cs.virtualWallLine2, cs.virtualWallLine3, cs.virtualWallLine4)
            }
        } else {
            virtualWallView?.clearLines()
            virtualWallView?.setVisibility(View.INVISIBLE)
        }
    }

    /**
     * The result comes back through onSuccess or onFailure with apiType "getCameraSettings".
     */
    private fun requestCameraSettings() {
        ApiClient.getInstance(this).getCameraSettings(cameraUid, this as ParseResultCallback)
    }

    /**
     * Example: (0.1, 0.2, 0.9, 0.2) gives "0.1,0.2,0.9,0.2", using Kotlin's Float string form.
     */
    private fun formatRatioLine(xStart: Float, yStart: Float, xEnd: Float, yEnd: Float): String {
        return "$xStart,$yStart,$xEnd,$yEnd"
    }

    /**
     * Generate the String for the 4 ratio lines,
     * put them in a HashMap,
     * then make an UpdateCameraSettings API call and update the DB
     *
     */
    private fun saveVirtualWall() {
        val vw = virtualWallView
        // An unmodified overlay closes the screen with no network call. A null view falls through
        // to the log line at the end.
        if (vw != null && !vw.isModified()) {
            finish()
            return
        }

        vw?.let {

            val paramXYArray = HashMap<String, String>()
            // line1 is the top edge (left-top to right-top), line2 the left edge, line3 the bottom
            // edge and line4 the right edge.
            val s1 = formatRatioLine(it.getLeftTopRatioX(), it.getLeftTopRatioY(), it.getRightTopRatioX(), it.getRightTopRatioY())
            paramXYArray.put("vw_line1", s1)

            val s2 = formatRatioLine(it.getLeftTopRatioX(), it.getLeftTopRatioY(), it.getLeftBottomRatioX(), it.getLeftBottomRatioY())
            paramXYArray.put("vw_line2", s2)

            val s3 = formatRatioLine(it.getLeftBottomRatioX(), it.getLeftBottomRatioY(), it.getRightBottomRatioX(), it.getRightBottomRatioY())
            paramXYArray.put("vw_line3", s3)

            val s4 = formatRatioLine(it.getRightTopRatioX(), it.getRightTopRatioY(), it.getRightBottomRatioX(), it.getRightBottomRatioY())
            paramXYArray.put("vw_line4", s4)

            val cs = camSetting
            if (cs != null) {
                // The local row is written right after the request is sent, without waiting for
                // the reply. The screen closes only when the "updateCameraSettings" success
                // arrives.
                ApiClient.getInstance(this).updateCameraSettings(cs.uid, paramXYArray, this)
                cs.virtualWallLine1 = s1
                cs.virtualWallLine2 = s2
                cs.virtualWallLine3 = s3
                cs.virtualWallLine4 = s4

                cs.update(this, cs.toContentValues())

                return
            }
        }

        // Reached when the wall view or camSetting is null.
        Log.e(TAG, "No cam_setting in db, should not happen")
    }

    private fun showSaveFailure() {
        // The toast is posted to the UI thread because API callbacks may arrive on another thread,
        // and it is skipped once the activity is finishing.
        if (!this@VirtualWallSettingActivity.isFinishing) {
            this@VirtualWallSettingActivity.runOnUiThread(object : Runnable {
                override fun run() {
                    ToastHolder.showWithIcon(this@VirtualWallSettingActivity, R.string.common_failure, R.drawable.icon_status_attention_white, null)
                }
            })
        }
    }
//////////////////////Override methods

    override fun onPause() {
        super.onPause()

        // Clears any visible toast when the screen leaves the foreground.
        ToastHolder.cancel()
    }

    override fun onSuccess(apiType: String, result: Any) {
        when (apiType) {
            "getCameraSettings" -> {
                Log.d(TAG, "get camera setting return: " + result.toString())

                val response = result as JSONObject

                // A null result from parseError means the request succeeded.
                if (ApiResponseParser.parseError(response) == null) {
                    //no error, get the returned data list
                    val results = response.optJSONArray(ApiKeys.RESULTS)

                    // With no record, the lines are cleared, and the local row is neither changed
                    // nor pushed.
                    if (results.length() == 0) {
                        Log.e(TAG, "no cam_setting record on parse, should not happen")
                        virtualWallView?.clearLines()
                        return
                    }

                    // Only the first record in the results is used.
                    val cs2 = ApiResponseParser.parseCamSetting(results.getJSONObject(0))

                    cs2?.let {
                        virtualWallView?.let {
                            it.setLines(cs2.virtualWallLine1, cs2.virtualWallLine2, cs2.virtualWallLine3, cs2.virtualWallLine4)
                            it.invalidate()
                        }
                    }

                    val oldSetting = camSetting
                    if (oldSetting != null) {
                        // keep the local row id so the existing DB record is updated
                        cs2.rowId = oldSetting.rowId
                        camSetting = cs2
                        oldSetting.update(this, camSetting!!.toContentValues())
                    } else {
                        camSetting = cs2
                        camSetting?.save(this)
                    }

                    // The fresh setting is synced only after it has been stored locally.
                    pushCamSetting()
                }
            }

            "updateCameraSettings" -> {
                val response = result as JSONObject
                val error = ApiResponseParser.parseError(response)

                if (error != null) {
                    Log.e(TAG, error.toString())
                    showSaveFailure()
                    return
                }

                val objectId = response.optString("objectId")
                Log.d(TAG, "successfully Update cam_setting: " + objectId)
                // The screen closes only after the server confirms the save.
                this@VirtualWallSettingActivity.finish()
            }
        }
    }

 /**
  * Only save failures are reported. If loading the settings fails, the lines from the local row
  * stay on screen.
  */
 override fun onFailure(apiType: String, error: ApiException) {
     when (apiType) {
         "updateCameraSettings" -> showSaveFailure()
     }
  }

    override fun onClick(view: View?) {
        when (view?.getId()) {
            // pushCamSetting runs right after saveVirtualWall, so a modified wall is synced with
            // its new lines before the server replies. An unmodified wall still syncs the
            // unchanged setting while the finish is pending.
            R.id.save_btn -> {
                saveVirtualWall()
                // push the current setting to the camera
                pushCamSetting()
            }
        }
    }

    /**
     * A null lookup is stored too, but the next call repeats findViewById because get then returns
     * null.
     */
    fun findCachedView(viewId: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }

        var result = viewCache!!.get(viewId)

        if (result == null) {
            result = findViewById(viewId)
            viewCache!!.put(viewId, result)
        }
        return result
    }

//////////////////////Inner class and Static methods

    companion object {
        private val TAG = VirtualWallSettingActivity::class.java.getSimpleName()
        private val EXTRA_CAMERA_UID = TAG + ".camera_uid"

        /**
         * Callers use this key to put the camera uid into the launching intent. The key is the
         * class's simple name followed by ".camera_uid".
         */
        fun getCameraUidExtra(): String {
            return EXTRA_CAMERA_UID
        }
    }
}
