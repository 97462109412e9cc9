// Stand-in for Firebase Crashlytics' AnalyticsEventReceiver, under the shrunk name that
// app.cache.net.LottieCache implements; Crashlytics is not served by any registry here.
package rc;

import android.os.Bundle;

public interface b_2 {
  void onEvent(String eventName, Bundle bundle);
}
