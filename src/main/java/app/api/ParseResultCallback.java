/*
 * Result callback for tagged API calls: onSuccess gets the result as a plain Object, onFailure an
 * ApiException, with the tag passed to both.
 */
package app.api;

import app.network.ApiException;

public interface ParseResultCallback {
    void onSuccess(String tag, Object result);

    void onFailure(String tag, ApiException e);
}
