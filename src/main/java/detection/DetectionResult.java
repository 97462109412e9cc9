package detection;

/**
 * Overall outcome of a network diagnosis, shown by DetectStateView: 0, 1 and 2 have their own
 * icon, any other status (3: nothing reachable) the fallback icon.
 */
public class DetectionResult {
    public int status;
}
