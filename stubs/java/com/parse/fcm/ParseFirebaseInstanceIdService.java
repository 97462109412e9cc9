// Stand-in for ParseFirebaseInstanceIdService (Parse SDK's parse-fcm module, not on Maven Central). There is
// no Firebase instance-ID service here, so it never receives a token; it is a plain bound-nothing Service.
package com.parse.fcm;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class ParseFirebaseInstanceIdService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
