/*
 * Receives the result of deleteCamera's deleteSharedCamera call: a non-null success response for
 * that function goes through ParseJsonUtils.parseError, and a failure only has toString called on
 * its exception.
 */
package com.teltavio.lollipop.camerasetup;

import app.api.ParseJsonUtils;
import app.api.ParseResultCallback;
import app.network.ApiException;

import org.json.JSONObject;

public final class SharedCameraDeleteCallback implements ParseResultCallback {
    @Override
    public final void onSuccess(String function, Object result) {
        if ("deleteSharedCamera".equals(function) && result != null) {
            JSONObject response = (JSONObject) result;
            ParseJsonUtils.parseError(response);
        }
    }

    @Override
    public final void onFailure(String function, ApiException exception) {
        exception.toString();
    }
}
