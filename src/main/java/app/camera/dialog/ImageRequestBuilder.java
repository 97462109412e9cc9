/*
 * Extends Glide's request builder so that the option and load calls overridden here return this
 * subclass type, which keeps the extra helper methods declared here reachable partway through a
 * chain. AppRequestManager.as(Class) creates instances of this class, and that is what makes the
 * manager's casts to this type hold. Each override forwards to the Glide implementation and casts
 * the result, and no state of its own is kept. Of the overrides, load(Bitmap) is the one that
 * changes behaviour: it also merges a no-disk-cache option into the request.
 */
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

import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;

public final class ImageRequestBuilder<TranscodeType> extends RequestBuilder<TranscodeType> {
    /**
     * The (Object) cast sends the call to load(Object) below. Calling load(bitmap) without it
     * would select this same overload again and recurse until the stack overflows.
     */
    @Override
    public final ImageRequestBuilder<TranscodeType> load(Bitmap bitmap) {
        // A Bitmap source also merges request options built from DiskCacheStrategy.NONE, so every
        // Bitmap load carries that disk cache setting.
        return (ImageRequestBuilder) load((Object) bitmap).apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE));
    }

    @Override
    public final ImageRequestBuilder<TranscodeType> load(Uri uri) {
        return (ImageRequestBuilder) super.load(uri);
    }

    @Override
    public final ImageRequestBuilder<TranscodeType> load(Object model) {
        return (ImageRequestBuilder) super.load(model);
    }

    /**
     * AppRequestManager.as(Class) calls this with that manager's glide and context fields and the
     * resource class the request will transcode to.
     */
    public ImageRequestBuilder(Glide glide, RequestManager requestManager, Class<TranscodeType> cls, Context context) {
        super(glide, requestManager, cls, context);
    }

    /**
     * Glide's listener() replaces any listeners already set, while addListener() further down
     * appends one. Passing null here leaves the request with no listeners.
     */
    @Override
    public final ImageRequestBuilder<TranscodeType> listener(RequestListener<TranscodeType> requestListener) {
        return (ImageRequestBuilder) super.listener(requestListener);
    }

    @Override
    public final ImageRequestBuilder<TranscodeType> load(String model) {
        return (ImageRequestBuilder) super.load(model);
    }

    /**
     * Glide accepts multipliers only from 0 to 1 and throws IllegalArgumentException otherwise.
     * For example, 0.25 loads a thumbnail at a quarter of the target's width and height alongside
     * the full request.
     */
    @Override
    public final ImageRequestBuilder<TranscodeType> thumbnail(float sizeMultiplier) {
        return (ImageRequestBuilder) super.thumbnail(sizeMultiplier);
    }

    @Override
    public final ImageRequestBuilder<TranscodeType> transition(TransitionOptions<?, ? super TranscodeType> transitionOptions) {
        return (ImageRequestBuilder) super.transition(transitionOptions);
    }

    public final ImageRequestBuilder<TranscodeType> applyOptions(BaseRequestOptions<?> baseRequestOptions) {
        // Same merge as apply(), exposed under a readable name with the subclass return
        // type.
        return (ImageRequestBuilder) super.apply(baseRequestOptions);
    }

    public final ImageRequestBuilder<TranscodeType> applyTransform(Transformation<Bitmap> transformation) {
        // Always a required transform, as transform(Transformation) makes it; callers cannot choose it here.
        return (ImageRequestBuilder) transform(transformation);
    }

    @Override
        public final ImageRequestBuilder<TranscodeType> skipMemoryCache(boolean skip) {
        // Passes the boolean argument through to the superclass.
        return (ImageRequestBuilder) super.skipMemoryCache(skip);
    }

    public final ImageRequestBuilder<TranscodeType> cloneAsBuilder() {
        // Same call as the dontAnimate() override further down, typed for chaining.
        return (ImageRequestBuilder) super.dontAnimate();
    }

    /**
     * Calls the inherited dontTransform() and casts the builder it returns, so the chain keeps
     * this type.
     */
    public final ImageRequestBuilder<TranscodeType> cloneAsNew() {
        return (ImageRequestBuilder) dontTransform();
    }

    @Override
    public final ImageRequestBuilder<TranscodeType> diskCacheStrategy(DiskCacheStrategy diskCacheStrategy) {
        return (ImageRequestBuilder) super.diskCacheStrategy(diskCacheStrategy);
    }

    @Override
    public final ImageRequestBuilder<TranscodeType> downsample(DownsampleStrategy downsampleStrategy) {
        return (ImageRequestBuilder) super.downsample(downsampleStrategy);
    }

    /**
     * A fallback is shown when the model passed to load is null, and an error image is shown when
     * loading fails. Each has both a resource-id overload and a Drawable overload.
     */
    @Override
    public final ImageRequestBuilder<TranscodeType> fallback(int i) {
        return (ImageRequestBuilder) super.fallback(i);
    }

    @Override
    public final ImageRequestBuilder<TranscodeType> error(Drawable drawable) {
        return (ImageRequestBuilder) super.error(drawable);
    }

    @Override
    public final ImageRequestBuilder<TranscodeType> error(int i) {
        return (ImageRequestBuilder) super.error(i);
    }

    @Override
    public final ImageRequestBuilder<TranscodeType> fallback(Drawable drawable) {
        return (ImageRequestBuilder) super.fallback(drawable);
    }

    @Override
    public final ImageRequestBuilder<TranscodeType> lock() {
        // Locks this builder and returns it.
        return (ImageRequestBuilder) super.lock();
    }

    @Override
    public final ImageRequestBuilder<TranscodeType> optionalCenterCrop() {
        return (ImageRequestBuilder) super.optionalCenterCrop();
    }

    @Override
    public final ImageRequestBuilder<TranscodeType> optionalCenterInside() {
        return (ImageRequestBuilder) super.optionalCenterInside();
    }

    @Override
    public final ImageRequestBuilder<TranscodeType> optionalFitCenter() {
        return (ImageRequestBuilder) super.optionalFitCenter();
    }

    /**
     * The placeholder is shown while the request is still running, before a result or an error
     * arrives.
     */
    @Override
    public final ImageRequestBuilder<TranscodeType> placeholder(int i) {
        return (ImageRequestBuilder) super.placeholder(i);
    }

    @Override
    public final ImageRequestBuilder<TranscodeType> placeholder(Drawable drawable) {
        return (ImageRequestBuilder) super.placeholder(drawable);
    }

    /**
     * Width and height are in pixels and are used for decoding in place of the target's own size.
     */
    @Override
    public final ImageRequestBuilder<TranscodeType> override(int width, int height) {
        return (ImageRequestBuilder) super.override(width, height);
    }

    @Override
    public final ImageRequestBuilder<TranscodeType> priority(Priority priority) {
        return (ImageRequestBuilder) super.priority(priority);
    }

    @Override
    public final <Y> ImageRequestBuilder<TranscodeType> set(Option<Y> option, Y value) {
        return (ImageRequestBuilder) super.set(option, value);
    }

    @Override
    public final ImageRequestBuilder<TranscodeType> signature(Key decodeOption) {
        return (ImageRequestBuilder) super.signature(decodeOption);
    }

    @Override
    public final ImageRequestBuilder<TranscodeType> sizeMultiplier(float sizeMultiplier) {
        return (ImageRequestBuilder) super.sizeMultiplier(sizeMultiplier);
    }

    /**
     * After autoClone, a later option call on this builder works on a copy instead of failing on
     * the locked builder. Callers must therefore keep using the builder that each call returns.
     */
    @Override
    public final ImageRequestBuilder<TranscodeType> autoClone() {
        return (ImageRequestBuilder) super.autoClone();
    }

    @Override
    public final ImageRequestBuilder<TranscodeType> addListener(RequestListener<TranscodeType> requestListener) {
        return (ImageRequestBuilder) super.addListener(requestListener);
    }

    @Override
    public final ImageRequestBuilder<TranscodeType> apply(BaseRequestOptions<?> baseRequestOptions) {
        return (ImageRequestBuilder) super.apply(baseRequestOptions);
    }

    @Override
    public final ImageRequestBuilder<TranscodeType> dontAnimate() {
        return (ImageRequestBuilder) super.dontAnimate();
    }

    @Override
    public final ImageRequestBuilder<TranscodeType> decode(Class<?> cls) {
        return (ImageRequestBuilder) super.decode(cls);
    }

    /**
     * Glide's clone also copies the listener list and transition options, so later changes to the
     * copy do not reach this builder.
     */
    @Override
    public final ImageRequestBuilder<TranscodeType> clone() {
        return (ImageRequestBuilder) super.clone();
    }

    @Override
    public final ImageRequestBuilder<TranscodeType> load(Integer num) {
        return (ImageRequestBuilder) super.load(num);
    }

    public final ImageRequestBuilder enableCrossFade() {
        // Always calls skipMemoryCache with true.
        return (ImageRequestBuilder) super.skipMemoryCache(true);
    }
}
