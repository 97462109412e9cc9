package work.constraints;

import android.content.Context;

import app.futures.Logger;
import app.futures.NetworkType;
import work.executor.TaskConfig;
import work.model.WorkSpec;
import work.monitor.ConstraintsState;
import work.trackers.NetworkStateTracker;
import work.trackers.TrackerFactory;

/**
 * Handles specs requiring a non-roaming network, reading ConstraintsState from the shared network
 * tracker.
 */
public final class NetworkNotRoamingController extends ConstraintController {

    static {
        Logger.tagWithPrefix("NetworkNotRoamingCtrlr");
    }

    public NetworkNotRoamingController(Context context, TaskConfig taskConfig) {
        super((NetworkStateTracker) TrackerFactory.getInstance(context, taskConfig).networkStateTracker);
    }

    @Override
    public final boolean matchesConstraint(WorkSpec workSpec) {
        return workSpec.constraints.requiredNetworkType == NetworkType.NOT_ROAMING;
    }

    @Override
    public final boolean isConstrained(Object value) {
        // Blocked unless network is required and notRoaming is set; non-ConstraintsState values
        // fail the cast.
        ConstraintsState state = (ConstraintsState) value;
        return !state.networkRequired || !state.notRoaming;
    }

}
