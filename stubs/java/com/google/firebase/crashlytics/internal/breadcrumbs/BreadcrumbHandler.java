// Stand-in for Firebase Crashlytics' BreadcrumbHandler (takes one breadcrumb line); Crashlytics is
// not served here.
package com.google.firebase.crashlytics.internal.breadcrumbs;

public interface BreadcrumbHandler {
  void handleBreadcrumb(String breadcrumb);
}
