package app.api;

/**
 * One entry of the sensor history request ("getSensorHistoryUrl"): the UTC day (ms at midnight)
 * whose stored history files are asked for. Serialized with Gson as {"time": ...}.
 */
public class TimeValue {
    public final long time;

    public TimeValue(long time) {
        this.time = time;
    }
}
