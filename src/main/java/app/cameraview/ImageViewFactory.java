/*
 * Supplies the child views of an ImageSwitcher: each makeView call builds a new ImageView that
 * fills the switcher and crops its image to cover it.
 */
package app.cameraview;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.ViewSwitcher;

import kotlin.jvm.internal.Intrinsics;

public final class ImageViewFactory implements ViewSwitcher.ViewFactory {
    public final ImageSwitcher arg$0;

    public ImageViewFactory(ImageSwitcher imageSwitcher) {
        this.arg$0 = imageSwitcher;
    }

    @Override
    public final View makeView() {
        View view = this.arg$0;
        Intrinsics.checkNotNullParameter(view, "$this_apply");
        ImageView imageView = new ImageView(view.getContext());
        // -1 is MATCH_PARENT in both directions, so every child covers the switcher's whole frame
        // and the children overlap exactly when swapped.
        imageView.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return imageView;
    }
}
