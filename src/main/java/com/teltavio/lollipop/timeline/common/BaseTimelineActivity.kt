/*
 * Base activity for a video-plus-timeline screen that rearranges a ConstraintLayout by
 * orientation. In portrait the video sits on top at 16:9 with the timeline filling the space
 * below. In landscape the video fills the height beside a 200dp timeline on the right, and the
 * system bars are hidden. The layout is reapplied each time the window gains focus, and a
 * fullscreen toggle hides or shows the timeline and swaps its button icon. Subclasses must assign
 * connectivityReceiver before onStart, which registers it for connectivity broadcasts until
 * onStop.
 */
package com.teltavio.lollipop.timeline.common

import android.content.IntentFilter
import android.content.res.Configuration
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import com.teltavio.lollipop.R
import com.teltavio.lollipop.utils.ConnectivityReceiver
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlin.math.roundToInt

abstract class BaseTimelineActivity : AppCompatActivity(), ConnectivityReceiver.ConnectivityCallback {

    /**
     * Holds views by id so repeated layout passes skip findViewById; a null result is stored too,
     * but the elvis treats it as a miss, so it is looked up again on the next call.
     */
    private val viewCache = HashMap<Int, View?>()
    /**
     * In landscape a toggle keeps the timeline hidden across layout passes, while portrait always
     * shows it without resetting the flag.
     */
    private var isTimelineHidden = false

    // Immersive sticky fullscreen with hidden navigation and a stable layout
    private fun getImmersiveFlags(): Int {
        return (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_FULLSCREEN
                or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
    }

    private fun hideSystemUi() {
        // Dispatchers.Main posts the flag change to the main thread's queue instead of applying it
        // inline.
        CoroutineScope(Dispatchers.Main).launch {
            window.decorView.apply {
                // ORing keeps any other visibility flags already set.
                systemUiVisibility = systemUiVisibility or getImmersiveFlags()
            }
        }
    }

    private fun applyFullscreenConstraints() {
        hideSystemUi()

        (findViewCached(R.id.video_container) as FrameLayout).let {
            val layoutParams = it.layoutParams
            // Zero size means match-constraints, so the connections below decide the video's size.
            layoutParams.width = 0
            layoutParams.height = 0
            it.layoutParams = layoutParams
        }

        (findViewCached(R.id.timeline_container) as FrameLayout).let {
            it.visibility = if (isTimelineHidden) View.GONE else View.VISIBLE
            val layoutParams = it.layoutParams
            // Fixed 200dp converted to pixels, e.g. density 2.75 gives 550 px.
            layoutParams.width = it.resources.displayMetrics.density.times(200).roundToInt()
            layoutParams.height = 0
            it.layoutParams = layoutParams
        }

        // adjust constraint for video player
        ConstraintSet().let { constraintSet ->
            val layout = findViewById<ConstraintLayout>(R.id.recording_page_root_layout)
            constraintSet.clone(layout)

            constraintSet.connect(R.id.video_container, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
            constraintSet.connect(R.id.video_container, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
            constraintSet.connect(R.id.video_container, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START)
            // Video ends where the timeline starts, so the timeline's width is taken off the
            // video's width.
            constraintSet.connect(R.id.video_container, ConstraintSet.END, R.id.timeline_container, ConstraintSet.START)
            // Removing the ratio lets the video stretch to the full height.
            constraintSet.setDimensionRatio(R.id.video_container, null)

            constraintSet.connect(R.id.timeline_container, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
            constraintSet.connect(R.id.timeline_container, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
            // Start is cleared so that, with its fixed width, the timeline is anchored to the
            // right edge only.
            constraintSet.clear(R.id.timeline_container, ConstraintSet.START)
            constraintSet.connect(R.id.timeline_container, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END)

            constraintSet.applyTo(layout)
        }
    }

    private fun applyDefaultConstraints() {
        showSystemUi()

        (findViewCached(R.id.video_container) as FrameLayout).let {
            val layoutParams = it.layoutParams
            layoutParams.width = 0
            layoutParams.height = 0
            it.layoutParams = layoutParams
        }

        (findViewCached(R.id.timeline_container) as FrameLayout).let {
            it.visibility = View.VISIBLE
            val params = it.layoutParams
            params.height = 0
            params.width = 0
            it.layoutParams = params
        }

        //adjust constraint
        ConstraintSet().let { constraintSet ->
            val layout = findViewById<ConstraintLayout>(R.id.recording_page_root_layout)
            constraintSet.clone(layout)

            constraintSet.connect(R.id.video_container, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
            // With no bottom constraint, the 16:9 ratio on a full-width video sets its height,
            // e.g. 1080 px wide gives about 608 px tall.
            constraintSet.clear(R.id.video_container, ConstraintSet.BOTTOM)
            constraintSet.connect(R.id.video_container, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START)
            constraintSet.connect(R.id.video_container, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END)
            constraintSet.setDimensionRatio(R.id.video_container, "16:9")

            // The timeline takes whatever height is left below the video.
            constraintSet.connect(R.id.timeline_container, ConstraintSet.TOP, R.id.video_container, ConstraintSet.BOTTOM)
            constraintSet.connect(R.id.timeline_container, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
            constraintSet.connect(R.id.timeline_container, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START)
            constraintSet.connect(R.id.timeline_container, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END)

            constraintSet.applyTo(layout)
        }
    }

    private fun showSystemUi() {
        Log.d(TAG, "showSystemUI: ")
        CoroutineScope(Dispatchers.Main).launch {
            window.decorView.apply {
                // Clears only the immersive bits and leaves the others untouched.
                systemUiVisibility = systemUiVisibility and getImmersiveFlags().inv()
            }
        }
    }

    fun adjustLayoutForOrientation() {
        // Any other orientation value leaves the layout as it is.
        when(resources.configuration.orientation) {
            Configuration.ORIENTATION_PORTRAIT -> {
                applyDefaultConstraints()
            }
            Configuration.ORIENTATION_LANDSCAPE -> {
                applyFullscreenConstraints()
            }
        }
    }

    open fun onFullscreenClick(view: View) {
        // Only visibility changes here; constraints are not reapplied until the next orientation
        // pass.
        isTimelineHidden = !isTimelineHidden
        // set visibility for timeline
        (findViewCached(R.id.timeline_container) as FrameLayout).let {
            it.visibility = if (isTimelineHidden) View.GONE else View.VISIBLE
        }

        // change icon for toggle button
        if(view is ImageView) {
            // Collapse icon while the timeline is hidden, expand icon while it is shown; views
            // that are not ImageViews keep their image.
            val drawable = if(isTimelineHidden) {
                ContextCompat.getDrawable(this, R.drawable.ic_arrow_collapse)
            } else {
                ContextCompat.getDrawable(this, R.drawable.ic_arrow_expand)
            }
            view.setImageDrawable(drawable)
        }
    }

    open fun findViewCached(id: Int): View? {
        return viewCache[id] ?: findViewById<View>(id).apply {
            viewCache[id] = this
        }
    }

    override fun onStart() {
        super.onStart()
        registerReceiver(connectivityReceiver, IntentFilter(android.net.ConnectivityManager.CONNECTIVITY_ACTION))
    }

    override fun onStop() {
        super.onStop()
        // Pairs with the registration in onStart, so the receiver is registered only while the
        // activity is started.
        unregisterReceiver(connectivityReceiver)
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        Log.d(TAG, "onWindowFocusChanged: $hasFocus")
        if(hasFocus) {
            // Reapplying on every gain of focus restores the orientation layout and system-bar
            // flags after anything that took focus away.
            adjustLayoutForOrientation()
        }
    }

    companion object {
        private const val TAG = "TimelineActivity"
    }

    /**
     * lateinit, so any access before a subclass assigns it throws
     * UninitializedPropertyAccessException.
     */
    lateinit var connectivityReceiver: ConnectivityReceiver

}
