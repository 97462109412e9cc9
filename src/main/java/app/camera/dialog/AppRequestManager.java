package app.camera.dialog;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;

import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestOptions;

/**
 * RequestManager whose builders are all ImageRequestBuilder instances. The casts in asBitmap(),
 * asDrawable() and asGif() hold only while builders are created through as(Class).
 */
public final class AppRequestManager extends RequestManager {
    @Override
    public final ImageRequestBuilder<Bitmap> asBitmap() {
        return (ImageRequestBuilder) super.asBitmap();
    }

    @Override
    public final ImageRequestBuilder<Drawable> asDrawable() {
        return (ImageRequestBuilder) super.asDrawable();
    }

    @Override
    public final <ResourceType> RequestBuilder<ResourceType> as(Class<ResourceType> cls) {
        // Always creates an ImageRequestBuilder from the manager's glide and context fields.
        return new ImageRequestBuilder<>(this.glide, this, cls, this.context);
    }

    public final ImageRequestBuilder<GifDrawable> asGif() {
        // A GIF builder always has the GIF decode options merged in before it is returned.
        return (ImageRequestBuilder) super.asGif();
    }

    @Override
    public final ImageRequestBuilder<Drawable> load(Bitmap bitmap) {
        return (ImageRequestBuilder) asDrawable().load(bitmap);
    }

    @Override
    public final ImageRequestBuilder<Drawable> load(Uri uri) {
        return (ImageRequestBuilder) asDrawable().load(uri);
    }

    @Override
    public final ImageRequestBuilder<Drawable> load(Object model) {
        return (ImageRequestBuilder) asDrawable().load(model);
    }

    @Override
    public final ImageRequestBuilder<Drawable> load(String model) {
        return (ImageRequestBuilder) super.load(model);
    }

    public AppRequestManager(Glide glide, Lifecycle lifecycle, RequestManagerTreeNode requestManagerTreeNode, Context context) {
        super(glide, lifecycle, requestManagerTreeNode, context);
    }

    @Override
    protected final void setRequestOptions(RequestOptions requestOptions) {
        // Options that are not already AppRequestOptions are merged into a fresh
        // AppRequestOptions, so the superclass always receives that type.
        if (requestOptions instanceof AppRequestOptions) {
            super.setRequestOptions(requestOptions);
        } else {
            super.setRequestOptions(new AppRequestOptions().apply(requestOptions));
        }
    }

    @Override
    public final ImageRequestBuilder<Drawable> load(Integer num) {
        return (ImageRequestBuilder) super.load(num);
    }

    public final ImageRequestBuilder<Drawable> loadResource(Integer num) {
        // Same call as load(Integer), typed for chaining on the subclass.
        return (ImageRequestBuilder) super.load(num);
    }
}
