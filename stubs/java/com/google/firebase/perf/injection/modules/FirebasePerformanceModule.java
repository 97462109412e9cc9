// Stand-in for Firebase Performance's FirebasePerformanceModule, whose remote-config component
// provider app.cache.net.LottieCache returns; firebase-perf is not served here.
package com.google.firebase.perf.injection.modules;

import com.google.firebase.inject.Provider;
import com.google.firebase.remoteconfig.RemoteConfigComponent;

public class FirebasePerformanceModule {
  public Provider<RemoteConfigComponent> remoteConfigComponentProvider;
}
