package detection;

/**
 * One step of the network diagnosis (camera, ping, data transfer...): started once, destroyed when
 * the screen stops it or a retry replaces it.
 */
public interface DetectionSession {
    void start();

    void destroy();
}
