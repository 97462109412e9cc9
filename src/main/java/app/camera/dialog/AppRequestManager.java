package app.camera.dialog;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;

import gif.GifDrawable;
import manager.ConnectivityMonitorFactory;
import manager.RequestManagerTreeNode;
import request.RequestOptions;

/**
 * RequestManager whose builders are all ImageRequestBuilder instances. The casts in e(), f() and
 * asGif() hold only while builders are created through d(Class).
 */
public final class AppRequestManager extends RequestManager {
    @Override
    public final ImageRequestBuilder<Bitmap> e() {
        return (ImageRequestBuilder) super.e();
    }

    @Override
    public final ImageRequestBuilder<Drawable> f() {
        return (ImageRequestBuilder) super.f();
    }

    @Override
    public final RequestBuilder d(Class cls) {
        // Always creates an ImageRequestBuilder from the manager's n and o fields.
        return new ImageRequestBuilder(this.n, this, cls, this.o);
    }

    public final ImageRequestBuilder<GifDrawable> asGif() {
        // A GIF builder always has options y_3 merged in before it is returned.
        return (ImageRequestBuilder) d(GifDrawable.class).I_2(y_3);
    }

    @Override
    public final RequestBuilder m(Bitmap bitmap) {
        return (ImageRequestBuilder) f().R(bitmap);
    }

    @Override
    public final ImageRequestBuilder<Drawable> n(Uri uri) {
        return (ImageRequestBuilder) f().S(uri);
    }

    @Override
    public final ImageRequestBuilder<Drawable> p(Object obj) {
        return (ImageRequestBuilder) f().U(obj);
    }

    @Override
    public final ImageRequestBuilder<Drawable> q(String str) {
        return (ImageRequestBuilder) super.q(str);
    }

    public AppRequestManager(Glide glide, RequestManagerTreeNode requestManagerTreeNode, ConnectivityMonitorFactory connectivityMonitorFactory, Context context) {
        super(glide, requestManagerTreeNode, connectivityMonitorFactory, context);
    }

    @Override
    public final void t(RequestOptions requestOptions) {
        // Options that are not already AppRequestOptions are merged into a fresh
        // AppRequestOptions, so the superclass always receives that type.
        if (requestOptions instanceof AppRequestOptions) {
            super.t(requestOptions);
        } else {
            super.t(new AppRequestOptions().b(requestOptions));
        }
    }

    @Override
    public final RequestBuilder o(Integer num) {
        return (ImageRequestBuilder) super.o(num);
    }

    public final ImageRequestBuilder<Drawable> loadResource(Integer num) {
        // Same call as o(Integer), typed for chaining on the subclass.
        return (ImageRequestBuilder) super.o(num);
    }
}
