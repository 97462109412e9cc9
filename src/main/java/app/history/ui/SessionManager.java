package app.history.ui;

import java.util.ArrayList;

/**
 * Process-wide store of the sensor history readings last loaded; cleared on each load and at
 * logout (AppUtils).
 */
public final class SessionManager {
    private static final SessionManager INSTANCE = new SessionManager();

    public final ArrayList<SensorReading> readings = new ArrayList<>();

    public static SessionManager getInstance() {
        return INSTANCE;
    }

    public void clear() {
        readings.clear();
    }
}
