// Stand-in for Firebase Crashlytics' AnalyticsEventReceiver, which app.cache.net.LottieCache
// implements; Crashlytics is not served here.
package com.google.firebase.crashlytics.internal.analytics;

import android.os.Bundle;

public interface AnalyticsEventReceiver {
  void onEvent(String eventName, Bundle bundle);
}
