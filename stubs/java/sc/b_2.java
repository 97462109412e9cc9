// Stand-in for Firebase Crashlytics' BreadcrumbSource (registers the breadcrumb handler), under
// the shrunk name that app.cache.net.LottieCache implements; Crashlytics is not served here.
package sc;

public interface b_2 {
  void e(a_2 handler);
}
