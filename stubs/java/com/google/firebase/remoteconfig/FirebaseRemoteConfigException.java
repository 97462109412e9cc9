// Stand-in for FirebaseRemoteConfigException (com.google.firebase:firebase-config), which no registry here serves.
package com.google.firebase.remoteconfig;

public class FirebaseRemoteConfigException extends Exception {
    public FirebaseRemoteConfigException(String message) {
        super(message);
    }
}
