/*
 * Draws timeline events as filled dots on the view's vertical centre line, with later times higher
 * up. The owner sets startTime, interval and list; onDraw places each event through timeToY and
 * colours it through paintForFilter, which reads the user's filter preferences on every call.
 * Events are drawn in passes by type bit, so dots drawn in later passes cover earlier ones where
 * they overlap.
 */
package com.teltavio.lollipop.timeline.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import com.teltavio.lollipop.R
import com.teltavio.lollipop.data.Event
import com.teltavio.lollipop.utils.PreferenceUtils

/**
 * EventItemView
 *
 * A View to show event points in camera timeline
 */

class EventItemView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    View(context, attrs, defStyleAttr) {

    /**
     * Dot radius of 4 dp, converted to pixels with the screen density.
     */
    private val radius = 4 * resources.displayMetrics.density

    private val cryingPaint = Paint().apply {
        color = ContextCompat.getColor(context, R.color.themeOrange)
        isAntiAlias = true
    }

    private val crossingPaint = Paint().apply {
        color = ContextCompat.getColor(context, R.color.themePink)
        isAntiAlias = true
    }

    private val noisePaint = Paint().apply {
        color = ContextCompat.getColor(context, R.color.themePurple)
        isAntiAlias = true
    }

    private val temperaturePaint = Paint().apply {
        color = ContextCompat.getColor(context, R.color.themeRed)
        isAntiAlias = true
    }

    private val humidityPaint = Paint().apply {
        color = ContextCompat.getColor(context, R.color.themeYellow)
        isAntiAlias = true
    }

    private val airQualityPaint = Paint().apply {
        color = ContextCompat.getColor(context, R.color.themeCyan)
        isAntiAlias = true
    }

    private val defaultPaint = Paint().apply {
        color = Color.GRAY
        isAntiAlias = true
    }

    var startTime = 0L
    var interval = 1L
    /**
     * When the list is null, onDraw draws nothing.
     */
    var list: List<Event>? = null

    private fun drawEvent(canvas: Canvas, event: Event) {
        canvas.drawCircle(width / 2f, timeToY(event.eventTime), radius, paintForFilter(event.type))
    }

    /**
     * Linear map where startTime + interval gives y = 0 (top) and startTime gives y = height; e.g.
     * with height 1000 and interval 3600000, a time 900000 after startTime gives 1000 * 2700000 /
     * 3600000 = 750. Times outside the window land outside the view.
     */
    private fun timeToY(time: Long): Float {
        return (height * (startTime + interval - time) / interval.toDouble()).toFloat()
    }

    // Bits: 1 crying, 2 crossing, 4 noise, 8 temperature, 0x10 air quality, 0x20 humidity
    private fun paintForFilter(filter: Int): Paint {
        // Checks bits in the order crying, noise, air quality, temperature, humidity, crossing,
        // and takes the first one that is set and whose preference is on (preferences default to
        // on); e.g. type 0x21 with the crying filter off falls through to humidity. If no bit
        // qualifies, the dot is gray.
        return (if (((filter and 1) > 0) &&
            PreferenceUtils.getBoolean(context, "EVENT_FILTER_CRYING", true)) {
            cryingPaint
        } else
            if (((filter and 4) > 0) &&
                PreferenceUtils.getBoolean(context, "EVENT_FILTER_NOISE", true)) {
                noisePaint
            } else
                if (((filter and 0x10) > 0) &&
                    PreferenceUtils.getBoolean(context, "EVENT_FILTER_AIR_QUALITY", true)) {
                    airQualityPaint
                } else
                    if (((filter and 8) > 0) &&
                        PreferenceUtils.getBoolean(context, "EVENT_FILTER_TEMPERATURE", true)) {
                        temperaturePaint
                    } else
                        if (((filter and 0x20) > 0) &&
                            PreferenceUtils.getBoolean(context, "EVENT_FILTER_HUMIDITY", true)) {
                            humidityPaint
                        } else
                            if (((filter and 2) > 0) &&
                                PreferenceUtils.getBoolean(context, "EVENT_FILTER_CROSSING", true)) {
                                crossingPaint
                            } else {
                                defaultPaint
                            })
    }

    override fun onDraw(canvas: Canvas) {
        // Six passes run from crossing up to crying, so crying dots end up on top. An event with
        // several bits is drawn once per set bit, in the same colour each time.
        list?.filter { (it.type and 2) > 0 }?.forEach {
            drawEvent(canvas, it)
        }
        list?.filter { (it.type and 0x20) > 0 }?.forEach {
            drawEvent(canvas, it)
        }
        list?.filter { (it.type and 8) > 0 }?.forEach {
            drawEvent(canvas, it)
        }
        list?.filter { (it.type and 0x10) > 0 }?.forEach {
            drawEvent(canvas, it)
        }
        list?.filter { (it.type and 4) > 0 }?.forEach {
            drawEvent(canvas, it)
        }
        list?.filter { (it.type and 1) > 0 }?.forEach {
            drawEvent(canvas, it)
        }
    }
}
