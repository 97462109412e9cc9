// Stand-in for Firebase Crashlytics' BreadcrumbHandler (takes one breadcrumb line), under the
// shrunk name app.cache.net.LottieCache uses; Crashlytics is not served here.
package sc;

public interface a_2 {
  void a(String breadcrumb);
}
