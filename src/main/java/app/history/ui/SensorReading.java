package app.history.ui;

/**
 * One sensor sample of the history: time (ms) and the four readings, ordered by time.
 */
public class SensorReading implements Comparable<SensorReading> {
    public long timestamp;
    public float temperature;
    public float humidity;
    public float pm25;
    public float noise;

    @Override
    public int compareTo(SensorReading other) {
        return Long.compare(timestamp, other.timestamp);
    }
}
