package com.teltavio.lollipop.widget;

import android.content.Context;
import android.view.OrientationEventListener;

/**
 * Reports which way the device is held, from the orientation sensor, each time it turns into
 * another quarter: 315 to 45 degrees is portrait, 45 to 135 reversed landscape, 135 to 225
 * reversed portrait and 225 to 315 landscape.
 */
public class OrientationListener extends OrientationEventListener {

    public enum Orientation {
        PORTRAIT, LANDSCAPE, REVERSED_PORTRAIT, REVERSED_LANDSCAPE
    }

    /**
     * Told the new orientation on each change.
     */
    public interface Callback {
        void onOrientationChanged(Orientation orientation);
    }

    private final Callback callback;
    private Orientation orientation;

    public OrientationListener(Context context, int rate, Callback callback) {
        super(context, rate);
        this.callback = callback;
    }

    public boolean isLandscape() {
        return orientation == Orientation.LANDSCAPE;
    }

    @Override
    public void onOrientationChanged(int degrees) {
        // Lying flat gives no reading.
        if (degrees == ORIENTATION_UNKNOWN) {
            return;
        }
        Orientation current;
        if (degrees >= 315 || degrees < 45) {
            current = Orientation.PORTRAIT;
        } else if (degrees < 135) {
            current = Orientation.REVERSED_LANDSCAPE;
        } else if (degrees < 225) {
            current = Orientation.REVERSED_PORTRAIT;
        } else {
            current = Orientation.LANDSCAPE;
        }
        if (current != orientation) {
            orientation = current;
            callback.onOrientationChanged(current);
        }
    }
}
