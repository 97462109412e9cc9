/*
 * Controller for work that requires NetworkType.CONNECTED, fed by the network state tracker from
 * Trackers. Work is held back unless the state has networkRequired set and also reports connected.
 */
package work.constraints;

import android.content.Context;

import androidx.work.NetworkType;
import androidx.work.impl.utils.taskexecutor.TaskExecutor;
import androidx.work.impl.model.WorkSpec;
import androidx.work.impl.constraints.NetworkState;
import androidx.work.impl.constraints.trackers.NetworkStateTracker;
import androidx.work.impl.constraints.trackers.Trackers;

public final class NetworkConnectedController extends ConstraintController {
    public NetworkConnectedController(Context context, TaskExecutor taskConfig) {
        super((NetworkStateTracker) Trackers.getInstance(context, taskConfig).networkStateTracker);
    }

    @Override
    public final boolean matchesConstraint(WorkSpec workSpec) {
        // Only CONNECTED specs match; the metered, not-roaming and unmetered types are matched by
        // sibling controllers.
        return workSpec.constraints.requiredNetworkType == NetworkType.CONNECTED;
    }

    @Override
    public final boolean isConstrained(Object value) {
        NetworkState state = (NetworkState) value;
        // e.g. networkRequired true and connected true gives false, letting work run; a false in
        // either field blocks it.
        return !state.networkRequired || !state.connected;
    }
}
