// Stand-in for Firebase Analytics (com.google.firebase:firebase-analytics), which no registry here serves.
// It accepts the app's calls and reports nothing.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

public final class FirebaseAnalytics {
    private static FirebaseAnalytics instance;

    public static final class Event {
        public static final String SELECT_PROMOTION = "select_promotion";
        private Event() {}
    }

    public static final class Param {
        public static final String CONTENT_TYPE = "content_type";
        public static final String ITEM_ID = "item_id";
        public static final String PROMOTION_ID = "promotion_id";
        public static final String PROMOTION_NAME = "promotion_name";
        public static final String SOURCE = "source";
        private Param() {}
    }

    private FirebaseAnalytics() {}

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) instance = new FirebaseAnalytics();
        return instance;
    }

    /**
     * Drops the event; Firebase Analytics records it for upload. setUserId below likewise keeps
     * nothing.
     */
    public void logEvent(String name, Bundle params) {}

    public void setUserId(String id) {}
}
