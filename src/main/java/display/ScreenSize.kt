package display

import android.graphics.Point
import android.view.WindowManager
import app.media.DisplayUtils

/** Full size of the display this window manager belongs to, in pixels. */
fun WindowManager.getScreenSize(): Point = DisplayUtils.getScreenSize(this)
