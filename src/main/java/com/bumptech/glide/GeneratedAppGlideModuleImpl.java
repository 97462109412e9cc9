/*
 * Wraps the app's own Glide module under a fixed class name for Glide. Options, component
 * registration and the manifest-parsing switch are all forwarded to the one module instance built
 * in the constructor. No modules are excluded, and request managers come from
 * GeneratedRequestManagerFactory.
 */
package com.bumptech.glide;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.manager.RequestManagerRetriever;
import com.teltavio.lollipop.LollipopGlideModule;

import java.util.Collections;
import java.util.Set;

/**
 * What Glide's annotation processor makes from LollipopGlideModule: Glide loads it by name, and
 * its factory (GeneratedRequestManagerFactory) hands out the app's AppRequestManager from every Glide.with call.
 */
@SuppressWarnings("deprecation")
final class GeneratedAppGlideModuleImpl extends GeneratedAppGlideModule {
    private final LollipopGlideModule appGlideModule;

    public GeneratedAppGlideModuleImpl(Context context) {
        // The Context argument is not read; the app module needs none to be built.
        appGlideModule = new LollipopGlideModule();
    }

    @Override
    public void applyOptions(@NonNull Context context, @NonNull GlideBuilder builder) {
        appGlideModule.applyOptions(context, builder);
    }

    @Override
    public void registerComponents(@NonNull Context context, @NonNull Glide glide, @NonNull Registry registry) {
        appGlideModule.registerComponents(context, glide, registry);
    }

    @Override
    public boolean isManifestParsingEnabled() {
        return appGlideModule.isManifestParsingEnabled();
    }

    @NonNull
    @Override
    public Set<Class<?>> getExcludedModuleClasses() {
        // An empty set means none of the other modules Glide finds is skipped.
        return Collections.emptySet();
    }

    @NonNull
    @Override
    RequestManagerRetriever.RequestManagerFactory getRequestManagerFactory() {
        // A new factory is built on each call.
        return new GeneratedRequestManagerFactory();
    }
}
