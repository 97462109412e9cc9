package app.camera.dialog;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.TransitionOptions;

import bitmap.DownsampleStrategy;
import engine.DiskCacheStrategy;
import load.DecodeOption;
import load.Option;
import load.Transformation;
import request.BaseRequestOptions;
import request.RequestListener;
import request.RequestOptions;

/**
 * Glide request builder whose overrides re-return the chain typed as ImageRequestBuilder, so
 * chained calls keep this type. Each cast assumes the superclass call returns this builder or a
 * copy of it; any other return type would throw ClassCastException.
 */
public final class ImageRequestBuilder<TranscodeType> extends RequestBuilder<TranscodeType> {
    @Override
    public final RequestBuilder R(Bitmap bitmap) {
        // A Bitmap source also merges request options built from DiskCacheStrategy.b, so every
        // Bitmap load carries that disk cache setting.
        return (ImageRequestBuilder) W(bitmap).I_2(RequestOptions.I(DiskCacheStrategy.b));
    }

    @Override
    public final RequestBuilder S(Uri uri) {
        return (ImageRequestBuilder) W(uri);
    }

    @Override
    public final RequestBuilder U(Object obj) {
        return (ImageRequestBuilder) W(obj);
    }

    public ImageRequestBuilder(Glide glide, RequestManager requestManager, Class<TranscodeType> cls, Context context) {
        super(glide, requestManager, cls, context);
    }

    @Override
    public final ImageRequestBuilder<TranscodeType> P(RequestListener<TranscodeType> requestListener) {
        return (ImageRequestBuilder) super.P(requestListener);
    }

    @Override
    public final ImageRequestBuilder<TranscodeType> V(String str) {
        return (ImageRequestBuilder) W(str);
    }

    @Override
    public final ImageRequestBuilder<TranscodeType> Y(float f) {
        return (ImageRequestBuilder) super.Y(f);
    }

    @Override
    public final ImageRequestBuilder<TranscodeType> Z(TransitionOptions<?, ? super TranscodeType> transitionOptions) {
        return (ImageRequestBuilder) super.Z(transitionOptions);
    }

    public final ImageRequestBuilder<TranscodeType> applyOptions(BaseRequestOptions<?> baseRequestOptions) {
        // Same merge as b() and I_2(), exposed under a readable name with the subclass return
        // type.
        return (ImageRequestBuilder) super.I_2(baseRequestOptions);
    }

    public final ImageRequestBuilder<TranscodeType> applyTransform(Transformation<Bitmap> transformation) {
        // Always passes true as the second argument to D; callers cannot choose it here.
        return (ImageRequestBuilder) D(transformation, true);
    }

    @Override
    public final BaseRequestOptions b(BaseRequestOptions baseRequestOptions) {
        return (ImageRequestBuilder) super.I_2(baseRequestOptions);
    }

    @Override
    public final BaseRequestOptions B(boolean z) {
        // The boolean argument is ignored: this always delegates as if true were passed.
        return enableCrossFade();
    }

    public final ImageRequestBuilder<TranscodeType> cloneAsBuilder() {
        // Same call as the d() override further down, typed for chaining.
        return (ImageRequestBuilder) super.d();
    }

    public final ImageRequestBuilder<TranscodeType> cloneAsNew() {
        return (ImageRequestBuilder) e();
    }

    @Override
    public final ImageRequestBuilder<TranscodeType> h(DiskCacheStrategy diskCacheStrategy) {
        return (ImageRequestBuilder) super.h(diskCacheStrategy);
    }

    @Override
    public final BaseRequestOptions f_4() {
        // Returns a clone rather than this builder, so later changes to the result leave this one
        // untouched.
        return clone();
    }

    @Override
    public final BaseRequestOptions i(DownsampleStrategy downsampleStrategy) {
        return (ImageRequestBuilder) super.i(downsampleStrategy);
    }

    @Override
    public final ImageRequestBuilder<TranscodeType> j(int i) {
        return (ImageRequestBuilder) super.j(i);
    }

    @Override
    public final ImageRequestBuilder<TranscodeType> k(Drawable drawable) {
        return (ImageRequestBuilder) super.k(drawable);
    }

    @Override
    public final ImageRequestBuilder<TranscodeType> l(int i) {
        return (ImageRequestBuilder) super.l(i);
    }

    @Override
    public final ImageRequestBuilder<TranscodeType> m(Drawable drawable) {
        return (ImageRequestBuilder) super.m(drawable);
    }

    @Override
    public final BaseRequestOptions o() {
        // Sets G on this builder directly and returns it without calling the superclass.
        this.G = true;
        return this;
    }

    @Override
    public final BaseRequestOptions p() {
        return (ImageRequestBuilder) super.p();
    }

    @Override
    public final BaseRequestOptions q() {
        return (ImageRequestBuilder) super.q();
    }

    @Override
    public final BaseRequestOptions r() {
        return (ImageRequestBuilder) super.r();
    }

    @Override
    public final ImageRequestBuilder<TranscodeType> u(int i) {
        return (ImageRequestBuilder) super.u(i);
    }

    @Override
    public final ImageRequestBuilder<TranscodeType> v(Drawable drawable) {
        return (ImageRequestBuilder) super.v(drawable);
    }

    @Override
    public final BaseRequestOptions t(int i, int i2) {
        return (ImageRequestBuilder) super.t(i, i2);
    }

    @Override
    public final BaseRequestOptions w(Priority priority) {
        return (ImageRequestBuilder) super.w(priority);
    }

    @Override
    public final BaseRequestOptions y(Option option, Object obj) {
        return (ImageRequestBuilder) super.y(option, obj);
    }

    @Override
    public final BaseRequestOptions z(DecodeOption decodeOption) {
        return (ImageRequestBuilder) super.z(decodeOption);
    }

    @Override
    public final BaseRequestOptions A(float f) {
        return (ImageRequestBuilder) super.A(f);
    }

    @Override
    public final BaseRequestOptions G() {
        return (ImageRequestBuilder) super.G();
    }

    @Override
    public final RequestBuilder H(RequestListener requestListener) {
        return (ImageRequestBuilder) super.H(requestListener);
    }

    @Override
    public final RequestBuilder I_2(BaseRequestOptions baseRequestOptions) {
        return (ImageRequestBuilder) super.I_2(baseRequestOptions);
    }

    @Override
    public final BaseRequestOptions d() {
        return (ImageRequestBuilder) super.d();
    }

    @Override
    public final BaseRequestOptions g(Class cls) {
        return (ImageRequestBuilder) super.g(cls);
    }

    @Override
    public final ImageRequestBuilder<TranscodeType> clone() {
        return (ImageRequestBuilder) super.clone();
    }

    @Override
    public final ImageRequestBuilder<TranscodeType> T(Integer num) {
        return (ImageRequestBuilder) super.T(num);
    }

    public final ImageRequestBuilder enableCrossFade() {
        // Always calls B with true; B(boolean) above routes here whatever it is given.
        return (ImageRequestBuilder) super.B(true);
    }
}
