package work.constraints;

import android.content.Context;

import app.futures.NetworkType;
import work.executor.TaskConfig;
import work.model.WorkSpec;
import work.monitor.ConstraintsState;
import work.trackers.NetworkStateTracker;
import work.trackers.TrackerFactory;

/**
 * Handles specs requiring a connected network; the value is a ConstraintsState.
 */
public final class NetworkConnectedController extends ConstraintController {
    public NetworkConnectedController(Context context, TaskConfig taskConfig) {
        super((NetworkStateTracker) TrackerFactory.getInstance(context, taskConfig).networkStateTracker);
    }

    @Override
    public final boolean matchesConstraint(WorkSpec workSpec) {
        return workSpec.constraints.requiredNetworkType == NetworkType.CONNECTED;
    }

    @Override
    public final boolean isConstrained(Object value) {
        // Blocked unless network is required and connected; any other value type fails the cast.
        ConstraintsState state = (ConstraintsState) value;
        return !state.networkRequired || !state.connected;
    }
}
