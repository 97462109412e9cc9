package detection;

/**
 * Receives the progress of the network diagnosis sessions (DetectionScheduler implements it).
 * Each session reports under its own task id.
 */
public interface DetectionCallback {
    /** The session with this id has finished (a retry may follow for task 0). */
    void finish(int taskId);

    /** The session with this id has finished and must not be retried. */
    void finishAndStop(int taskId);

    /** A measured result of the session with this id. */
    void recordResult(int taskId, Object result);
}
