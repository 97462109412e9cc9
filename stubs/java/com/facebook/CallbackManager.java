// Stand-in for the Facebook SDK share module (com.facebook.android:facebook-share), which no registry here serves.
// Holds the callbacks registered on share dialogs; activity results are passed on to them.
package com.facebook;

import android.content.Intent;

public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        private Factory() {}

        public static CallbackManager create() {
            return (requestCode, resultCode, data) -> false;
        }
    }
}
