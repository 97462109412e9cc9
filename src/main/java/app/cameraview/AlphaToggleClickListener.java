/*
 * Fades a clicked view between fully transparent and fully opaque; it keeps no state, so one
 * shared instance can serve every view it is set on.
 */
package app.cameraview;

import android.view.View;
import android.view.ViewPropertyAnimator;

public final class AlphaToggleClickListener implements View.OnClickListener {
    public static final AlphaToggleClickListener INSTANCE = new AlphaToggleClickListener();

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        float targetAlpha = 0.0f;
        // Only an alpha of exactly 0 counts as hidden, so a view caught mid-fade at, say, 0.4
        // fades out to 0 rather than back in.
        if (view.getAlpha() == 0.0f) {
            targetAlpha = 1.0f;
        }
        ViewPropertyAnimator animate = view.animate().alpha(targetAlpha);
        animate.setStartDelay(0);
        animate.start();
    }
}
