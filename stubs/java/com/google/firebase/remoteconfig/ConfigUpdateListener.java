// Stand-in for ConfigUpdateListener (com.google.firebase:firebase-config), which no registry here serves.
// The stand-in FirebaseRemoteConfig has no server, so it never calls a listener.
package com.google.firebase.remoteconfig;

public interface ConfigUpdateListener {
    void onUpdate(ConfigUpdate configUpdate);

    void onError(FirebaseRemoteConfigException error);
}
