package systemui

import android.graphics.Color
import android.view.Window
import androidx.core.view.WindowCompat

/** Paints the status bar, with dark icons on a light colour and light icons on a dark one. */
fun Window.applyStatusBarColor(color: Int) {
    statusBarColor = color
    val light = (Color.red(color) * 299 + Color.green(color) * 587 + Color.blue(color) * 114) / 1000 > 128
    WindowCompat.getInsetsController(this, decorView).isAppearanceLightStatusBars = light
}

/** Lays the content out inside the system bars again, undoing edge-to-edge drawing. */
fun Window.clearEdgeToEdge() {
    WindowCompat.setDecorFitsSystemWindows(this, true)
}
