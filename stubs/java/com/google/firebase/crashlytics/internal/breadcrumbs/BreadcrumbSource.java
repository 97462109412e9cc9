// Stand-in for Firebase Crashlytics' BreadcrumbSource (registers the breadcrumb handler), which
// app.cache.net.LottieCache implements; Crashlytics is not served here.
package com.google.firebase.crashlytics.internal.breadcrumbs;

public interface BreadcrumbSource {
  void registerBreadcrumbHandler(BreadcrumbHandler handler);
}
