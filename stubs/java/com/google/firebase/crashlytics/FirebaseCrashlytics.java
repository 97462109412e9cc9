// Stand-in for Firebase Crashlytics (com.google.firebase:firebase-crashlytics), which no registry here serves.
// It accepts the app's calls and reports nothing.
package com.google.firebase.crashlytics;

public final class FirebaseCrashlytics {
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    private FirebaseCrashlytics() {}

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public void recordException(Throwable throwable) {}

    public void log(String message) {}

    public void setCustomKey(String key, String value) {}

    public void setUserId(String identifier) {}

    public void setCrashlyticsCollectionEnabled(boolean enabled) {}
}
