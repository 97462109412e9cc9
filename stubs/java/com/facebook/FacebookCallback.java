// Stand-in for the Facebook SDK share module (com.facebook.android:facebook-share), which no registry here serves.
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
