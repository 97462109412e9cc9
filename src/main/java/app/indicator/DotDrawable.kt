/*
 * A GradientDrawable whose setColor override only forwards to the parent.
 */
package app.indicator

import android.graphics.drawable.GradientDrawable

class DotDrawable : GradientDrawable() {
    public override fun setColor(color: Int) {
        super.setColor(color)
    }
}
