/*
 * Shows the camera's connection state as a coloured bar with a message and a spinning loading
 * icon, and slides the bar out of view once connected. Construction inflates the layout, finds the
 * child views, reads optional colour attributes and only then paints the default background.
 * setStatus is the single entry point. It maps Loading, Success and Error onto the loading
 * spinner, the message, the background colour and a vertical translation.
 */
package com.teltavio.lollipop.widget

import android.animation.Animator
import android.animation.AnimatorInflater
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.teltavio.lollipop.R
import com.teltavio.lollipop.data.Resource

/**
 * The default camera UI element which shows the current status of the camera.
 */
class CameraStatusBar @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Red fallback, replaced in readAttributes when cameraErrorBackgroundColor is set in XML.
     */
    private var errorColor =  ContextCompat.getColor(context, R.color.red)

    private var defaultColor =  ContextCompat.getColor(context, R.color.turquoise)

    /**
     * Set while a rotation is running and cleared by stopLoading, so startLoading can tell whether
     * one is already active.
     */
    private var loadingAnimator: Animator? = null

    private val statusTextView: TextView
    private val loadingIcon: ImageView

    init {
        inflate(context, R.layout.view_camera_status_bar, this)
        statusTextView = findViewById(R.id.textview_status_text)
        loadingIcon = findViewById(R.id.imageview_status_loading)
        // Must run before setBackgroundColor so that an XML-supplied default colour is the one
        // painted.
        readAttributes(attrs)
        setBackgroundColor(defaultColor)
    }

    private fun readAttributes(attrs: AttributeSet?) {
        if (attrs == null) {
            return
        }
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.CameraStatusBar)
        with (typedArray) {
            errorColor =
                getColor(R.styleable.CameraStatusBar_cameraErrorBackgroundColor,
                    ContextCompat.getColor(context, R.color.red)
                    )
            defaultColor =  typedArray.getColor(R.styleable.CameraStatusBar_cameraDefaultBackgroundColor,
                ContextCompat.getColor(context, R.color.turquoise)
            )
            // Returns the TypedArray to the system, so it has to come after both colours are read.
            recycle()
        }
    }

    private fun stopLoading() {
        loadingIcon.visibility = View.GONE
        // end() moves the rotation to its final value, and dropping the reference makes the next
        // startLoading inflate a fresh animator.
        loadingAnimator?.end()
        loadingAnimator = null
    }

    private fun startLoading() {
        // A null animator counts as not running, so repeated Loading statuses reuse the running
        // rotation instead of stacking a second one.
        if (loadingAnimator?.isRunning != true) {
            loadingAnimator = AnimatorInflater.loadAnimator(context, R.animator.rotate).apply {
                setTarget(loadingIcon)
            }
            loadingAnimator?.start()
        }
        loadingIcon.visibility = View.VISIBLE
    }

    /**
     * Updates the status of this [CameraStatusBar]. Asking it to auto-hide depending on the state.
     */
    fun setStatus(status: Resource<*>) {
        when (status) {
            is Resource.Loading -> {
                startLoading()
                setText("")
                setBackgroundColor(defaultColor)
                // Loading and Error both animate back to 0, bringing a hidden bar back into view.
                animate().translationY(0f)
            }
            is Resource.Success -> {
                stopLoading()
                setText(context.getString(R.string.status_bar_msg_connected))
                setBackgroundColor(defaultColor)
                // Moves the bar up by its own height to hide it; if the view has not been laid out
                // yet, height is 0 and the bar stays put.
                animate().translationY(-height.toFloat())
            }
            is Resource.Error -> {
                stopLoading()
                setText(context.getString(R.string.status_bar_msg_offline))
                setBackgroundColor(errorColor)
                animate().translationY(0f)
            }
        }
    }

    fun setText(text: String) {
        statusTextView.text = text
    }
}
