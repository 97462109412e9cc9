// Stand-in for Firebase Crashlytics' BreadcrumbHandler (takes one breadcrumb line); Crashlytics is
// not served here. Its method keeps the name a that app.cache.net.LottieCache calls.
package com.google.firebase.crashlytics.internal.breadcrumbs;

public interface BreadcrumbHandler {
  void a(String breadcrumb);
}
