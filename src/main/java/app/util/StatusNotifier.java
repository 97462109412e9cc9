package app.util;

/**
 * Reports a yes/no status to whoever asked for it, such as whether a status message must be shown.
 */
public final class StatusNotifier {
    private StatusNotifier() {
    }

    public interface Listener {
        void onStatusChanged(Boolean show);
    }
}
