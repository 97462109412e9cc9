/*
 * Keeps a Lottie drawable's image assets keyed by id, along with the image folder, an optional
 * delegate and the hosting view's application context, which is null when the callback is not a
 * View.
 */
package assets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;

import com.airbnb.lottie.ImageAssetDelegate;
import com.airbnb.lottie.LottieImageAsset;

import java.util.Map;

public final class ImageAssetManager {

    public final Context context;
    public final String imagesFolder;
    public ImageAssetDelegate delegate;
    public final Map<String, LottieImageAsset> assets;

    public ImageAssetManager(Drawable.Callback callback, String imagesFolder, ImageAssetDelegate delegate, Map<String, LottieImageAsset> assets) {
        // Folder names get a trailing slash: images becomes images/, images/ stays as it is, and
        // null or empty is stored unchanged.
        if (TextUtils.isEmpty(imagesFolder) || imagesFolder.charAt(imagesFolder.length() - 1) == '/') {
            this.imagesFolder = imagesFolder;
        } else {
            this.imagesFolder = imagesFolder + '/';
        }
        this.assets = assets;
        this.delegate = delegate;

        if (!(callback instanceof View)) {
            this.context = null;
        } else {
            this.context = ((View) callback).getContext().getApplicationContext();
        }
    }

    public static final Object bitmapLock = new Object();
    /**
     * The lock is static, so updates from all instances run one at a time. An id missing from the
     * map throws NullPointerException, and the bitmap passed in is returned unchanged.
     */
    public final Bitmap updateBitmap(String id, Bitmap bitmap) {
        synchronized (bitmapLock) {
            assets.get(id).setBitmap(bitmap);
            return bitmap;
        }
    }

}
