/*
 * Plots each Event of list as a 4 dp dot in the middle of the column, at the height given by its
 * eventTime on the same time scale as the other timeline columns, latest at the top. The event
 * type is a bit set: onDraw makes one pass per bit and drawEvent picks the colour. The colour does
 * not depend on the pass, so an event with several bits is drawn several times at the same spot
 * and in the same colour. An event with none of the seven bits is never drawn.
 */
package com.teltavio.lollipop.cameraview.timeline

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import com.teltavio.lollipop.data.Event
import app.media.AppUtils
import com.teltavio.lollipop.R

class EventItemView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : View(context, attrs, defStyle) {

    var startTime: Long = 0L
    var list: List<Event>? = null
    var interval: Long = 1L
    private val radius: Float = 4.toFloat() * (resources.displayMetrics.density)

    private val cryingPaint: Paint = Paint().apply {
        color = ContextCompat.getColor(context, R.color.event_item_view_3)
        isAntiAlias = true
    }
    private val crossingPaint: Paint = Paint().apply {
        color = ContextCompat.getColor(context, R.color.event_item_view_2)
        isAntiAlias = true
    }
    private val noisePaint: Paint = Paint().apply {
        color = ContextCompat.getColor(context, R.color.event_item_view_5)
        isAntiAlias = true
    }
    private val temperaturePaint: Paint = Paint().apply {
        color = ContextCompat.getColor(context, R.color.event_item_view_6)
        isAntiAlias = true
    }
    private val humidityPaint: Paint = Paint().apply {
        color = ContextCompat.getColor(context, R.color.event_item_view_4)
        isAntiAlias = true
    }
    private val airQualityPaint: Paint = Paint().apply {
        color = ContextCompat.getColor(context, R.color.event_item_view)
        isAntiAlias = true
    }
    private val breathingPaint: Paint = Paint().apply {
        color = ContextCompat.getColor(context, R.color.event_item_view_7)
        isAntiAlias = true
    }
    private val defaultPaint: Paint = Paint().apply {
        color = Color.GRAY
        isAntiAlias = true
    }

    fun drawEvent(canvas: Canvas, it: Event) {
        val position = width / 2f
        // Example: startTime 0, interval 1000, eventTime 250 and height 400 give (1000 - 250) /
        // 1000 * 400 = 300 px from the top.
        val offset = ((startTime + interval - it.eventTime).toDouble() / interval) * height
        // The first set bit whose filter preference is on picks the colour, in the order crying 1,
        // noise 4, air quality 0x10, temperature 8, humidity 0x20, crossing 2, breathing 0x40, and
        // a missing preference counts as on. Type 5 is crying if that filter is on, else noise,
        // else gray, so filtered events still appear in gray. The preferences are read for every
        // event on every draw.
        canvas.drawCircle(position, offset.toFloat(), radius, when {
            (it.type and 1) > 0 && AppUtils.getBooleanPrefOrDefault(context, "EVENT_FILTER_CRYING", true) -> cryingPaint
            (it.type and 4) > 0 && AppUtils.getBooleanPrefOrDefault(context, "EVENT_FILTER_NOISE", true) -> noisePaint
            (it.type and 0x10) > 0 && AppUtils.getBooleanPrefOrDefault(context, "EVENT_FILTER_AIR_QUALITY", true) -> airQualityPaint
            (it.type and 8) > 0 && AppUtils.getBooleanPrefOrDefault(context, "EVENT_FILTER_TEMPERATURE", true) -> temperaturePaint
            (it.type and 0x20) > 0 && AppUtils.getBooleanPrefOrDefault(context, "EVENT_FILTER_HUMIDITY", true) -> humidityPaint
            (it.type and 2) > 0 && AppUtils.getBooleanPrefOrDefault(context, "EVENT_FILTER_CROSSING", true) -> crossingPaint
            (it.type and 0x40) > 0 && AppUtils.getBooleanPrefOrDefault(context, "EVENT_FILTER_BREATHING", true) -> breathingPaint
            else -> defaultPaint
        })
    }

    override fun onDraw(canvas: Canvas) {
        // One pass per event type; later passes are drawn on top of earlier ones
        list?.filter { (it.type and 2) > 0 }?.forEach { drawEvent(canvas, it) }
        list?.filter { (it.type and 0x20) > 0 }?.forEach { drawEvent(canvas, it) }
        list?.filter { (it.type and 8) > 0 }?.forEach { drawEvent(canvas, it) }
        list?.filter { (it.type and 0x10) > 0 }?.forEach { drawEvent(canvas, it) }
        list?.filter { (it.type and 4) > 0 }?.forEach { drawEvent(canvas, it) }
        list?.filter { (it.type and 1) > 0 }?.forEach { drawEvent(canvas, it) }
        // The breathing pass comes last, so those events end up on top.
        list?.filter { (it.type and 0x40) > 0 }?.forEach { drawEvent(canvas, it) }
    }
}
