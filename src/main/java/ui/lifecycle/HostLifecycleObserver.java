/*
 * Lifecycle observer that copies each event's target state onto the HostController and, once a
 * graph is set, onto every BackStackEntry, asking each entry to recompute its own state.
 */
package ui.lifecycle;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

public final class HostLifecycleObserver implements LifecycleEventObserver {
    public final HostController host;
    public HostLifecycleObserver(HostController host) {
        this.host = host;
    }

    @Override
    public final void onStateChanged(LifecycleOwner owner, Lifecycle.Event event) {
        Lifecycle.State state = event.getTargetState();
        this.host.hostLifecycleState = state;
        // Without a graph the entries are left untouched; only the host records the new state.
        if (this.host.graph != null) {
            for (BackStackEntry entry : host.backStack) {
                state = event.getTargetState();
                entry.hostLifecycleState = state;
                entry.updateState();
            }
        }
    }
}
