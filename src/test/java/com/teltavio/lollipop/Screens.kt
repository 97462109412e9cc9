package com.teltavio.lollipop

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.view.View
import androidx.core.view.allViews
import java.io.File
import org.junit.Assert.assertTrue

// Lays a screen out as a 1080x1920 phone does and draws it, for tests run with @GraphicsMode(NATIVE).

/** Measures, lays out and draws [activity]'s window at 1080x1920; the picture is left in target/screens/[name].png. */
fun drawScreen(activity: Activity, name: String): Bitmap = drawView(activity.window.decorView, name)

/** The same for a dialog's or any other window's root view. */
fun drawView(root: View, name: String): Bitmap {
    root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
    root.layout(0, 0, 1080, 1920)
    // Pre-draw, as a window's traversal runs it before drawing (a single-line button scrolls its text into view there);
    // a window not yet traversed keeps these listeners on each view.
    root.allViews.map { it.viewTreeObserver }.distinct().forEach { it.dispatchOnPreDraw() }
    val bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888)
    root.draw(Canvas(bitmap))
    File("target/screens").mkdirs()
    File("target/screens/$name.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    return bitmap
}

/** Fails unless each view is shown with a size of its own, at least partly on the 1080x1920 screen. */
fun assertOnScreen(vararg views: View) {
    for (view in views) {
        val r = Rect()
        val name = runCatching { view.resources.getResourceEntryName(view.id) }.getOrDefault(view.toString())
        assertTrue("$name is not shown", view.isShown)
        assertTrue("$name has no size on screen", view.getGlobalVisibleRect(r) && r.width() > 0 && r.height() > 0)
    }
}
