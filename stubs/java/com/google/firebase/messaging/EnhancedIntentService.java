// Stand-in for EnhancedIntentService (com.google.firebase:firebase-messaging), the Service base of
// FirebaseMessagingService; no registry here serves the library.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class EnhancedIntentService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
