/*
 * Holds font lookup state for a Lottie drawable: an AssetManager from the hosting view's context,
 * font and typeface maps, and a default .ttf extension. If the drawable's callback is not a View,
 * a warning is logged and assets stays null.
 */
package assets;

import android.content.res.AssetManager;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.airbnb.lottie.model.MutablePair;

import java.util.HashMap;

import com.airbnb.lottie.utils.Logger;

public final class FontAssetManager {
    public final MutablePair lock = new MutablePair();
    public final HashMap fonts = new HashMap();
    public final HashMap typefaces = new HashMap();
    public String fontExtension = ".ttf";

    public final AssetManager assets;

    public FontAssetManager(Drawable.Callback callback) {
        if (!(callback instanceof View)) {
            Logger.warning("LottieDrawable must be inside of a view for images to work.");
            assets = null;
            return;
        }
        assets = ((View) callback).getContext().getAssets();
    }

}
