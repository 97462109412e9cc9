// Stand-in for Firebase Remote Config's RemoteConfigComponent, which app.cache.net.LottieCache hands
// out through a provider; firebase-config is not served here. No member is used.
package com.google.firebase.remoteconfig;

public interface RemoteConfigComponent {
}
