package app.network;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;

/**
 * A failed server request. networkResponse holds the HTTP status and raw body when the server
 * answered; it is null when no answer came (no connection, timeout).
 */
public class ApiException extends VolleyError {

    public ApiException(NetworkResponse response) {
        super(response);
    }

    public ApiException(String message, Throwable cause) {
        super(message, cause);
    }
}
