/*
 * Applies one breathing result to the screen as a Runnable, branching on the state string. "No
 * breathing" is passed to the holder's onNotify with the JSON params. Both breathing states build
 * a report, add it and show it, then place an animated marker over the chest if the chest
 * indicator preference allows (default true). Every other state records a zero-bpm report with an
 * empty position list and hides the marker. The marker is sized and placed from the video frame
 * layout's current width and height, so a frame not yet laid out gives a zero-sized marker at a
 * wrong spot.
 */
package app.breathing.ui

import android.view.View
import android.widget.FrameLayout
import androidx.constraintlayout.widget.ConstraintLayout
import com.airbnb.lottie.LottieAnimationView
import com.teltavio.lollipop.R
import com.teltavio.lollipop.cameraview.CameraActivity
import com.teltavio.lollipop.widget.VideoLayout
import app.breathing.VideoProgressListener
import app.media.AppUtils
import org.json.JSONObject

// The action to update the breathing state
class BreathingStateUpdater(
    private val state: String,
    private val bpm: Int,
    private val chestPosition: ArrayList<Int>,
    private val timestamp: Long,
    private val screen: BreathingViewHolder,
    private val params: JSONObject
) : Runnable {
    override fun run() {
        when (state) {
            "No breathing" -> screen.onNotify(params)
            "Breathing", "Breathing (not reliable)" -> {
                val report = BreathingReport(state, bpm, chestPosition, timestamp)
                screen.addReport(report)
                screen.showReport(report)

                if (AppUtils.getBooleanPrefOrDefault(screen.context, "breathing_setting_chest_indicator", true)) {
                    showChestIndicator()
                }
            }
            else -> {
                val defaultReport = BreathingReport(
                    state,
                    0,
                    ArrayList(),
                    timestamp
                )
                screen.addReport(defaultReport)
                screen.showReport(defaultReport)
                // Hide the chest indicator for any other state
                (screen.context as CameraActivity).findViewById<LottieAnimationView>(R.id.breathing_indicator_view)?.also { it.visibility = View.GONE }
            }
        }
    }

    private fun showChestIndicator() {
        // Find out breathing indicator View
        val trackingListener= VideoProgressListener(screen.context)
        // Each lookup returns silently when the view is not found; the casts require the context
        // to be a CameraActivity.
        val chestIndicator = (trackingListener.context as CameraActivity).findViewById<LottieAnimationView>(R.id.breathing_indicator_view) ?: return
        val videoFrameLayout = (trackingListener.context as CameraActivity).findViewById<FrameLayout>(R.id.video_frame_layout) ?: return
        val videoLayout = (trackingListener.context as CameraActivity).findViewById<VideoLayout>(R.id.video_layout) ?: return

        // Chest coordinates are read as points in a 1280×720 frame; scaleWidth and scaleHeight map
        // them onto the frame layout's pixels.
        val baseWidth = 1280f
        val baseHeight = 720f

        // The callback is attached on every call, even when zoom then hides the marker.
        videoLayout.breathingCallback = trackingListener

        // Only show breathing tracking indicator if no zoom is applied to the video
        if (1f == videoLayout.scaleFactor) {
            val scaledWidth = AppUtils.dpToPx(trackingListener.context, 375).toFloat()

            val scaleWidth = videoFrameLayout.width/baseWidth
            val scaleHeight = videoFrameLayout.height/baseHeight
            // Size scale against a 375dp reference width: a frame exactly 375dp wide gives scale 1
            // and a marker of 90dp.
            val scale = videoFrameLayout.width.toFloat()/scaledWidth

            val params = chestIndicator.layoutParams as ConstraintLayout.LayoutParams
            params.width = (AppUtils.dpToPx(chestIndicator.context, BREATHING_INDICATOR_SIZE)*scale).toInt()
            params.height = (AppUtils.dpToPx(chestIndicator.context, BREATHING_INDICATOR_SIZE)*scale).toInt()

            chestIndicator.layoutParams = params

            // Centers the marker on the chest point: x 640 on a 1920px-wide frame gives 640 × 1.5
            // = 960, minus half the marker width. This needs at least two entries in
            // chestPosition.
            chestIndicator.x = (chestPosition[0]*scaleWidth - params.width/2f)
            chestIndicator.y = (chestPosition[1]*scaleHeight - params.height/2f)

            chestIndicator.playAnimation()
            chestIndicator.visibility = View.VISIBLE
        } else {
            // if zooming is applied, don't show the indicator
            chestIndicator.visibility = View.GONE
        }

    }

    companion object {
        private const val BREATHING_INDICATOR_SIZE = 90
    }
}
