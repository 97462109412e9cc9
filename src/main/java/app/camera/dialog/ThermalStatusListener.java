/*
 * Sends a thermal_status telemetry event for device thermal states of severe or worse, throttled
 * through two values kept on the shared application object.
 */
package app.camera.dialog;

import android.content.Context;
import android.os.PowerManager;

import com.teltavio.lollipop.LollipopApplication;

import org.json.JSONObject;

import telemetry.PlaybackEventReporter;

public final class ThermalStatusListener implements PowerManager.OnThermalStatusChangedListener {
    public final LollipopApplication activity;

    public ThermalStatusListener(LollipopApplication lollipopApplication) {
        this.activity = lollipopApplication;
    }

    @Override
    public final void onThermalStatusChanged(int i) {
        try {
            LollipopApplication application = this.activity;
            // Report a severe or worse status when it changes, or again after an hour
            if (i >= 3) {
                // The application's retry count holds the last reported status, and its start time
                // holds when that report was made. 3600000 ms is one hour.
                if (i != application.getRetryCount() || System.currentTimeMillis() - application.getStartTime() > 3600000) {
                    // Both values are stored before the event is sent, so a send that throws still
                    // suppresses repeats of the same status for the hour.
                    application.setRetryCount(i);
                    application.setStartTime(System.currentTimeMillis());
                    Context applicationContext = application.getApplicationContext();
                    PlaybackEventReporter resolveInstanceFromContext = PlaybackEventReporter.getInstance(applicationContext);
                    JSONObject jSONObject = new JSONObject();
                    jSONObject.put("status", i);
                    resolveInstanceFromContext.sendEvent(null, "thermal_status", jSONObject);
                }
            }
        } catch (Throwable th) {
            // JSONObject.put can throw the checked JSONException, and this passes it on unwrapped
            // to the caller of the callback.
            throw sneakyThrow(th);
        }
    }

    // Rethrows any throwable, checked ones included, without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
