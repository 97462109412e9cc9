/*
 * Controller for work that requires NetworkType.METERED, reading the network state tracker from
 * Trackers and deciding from its networkRequired and metered fields whether such work may run.
 */
package work.constraints;

import android.content.Context;

import androidx.work.Logger;
import androidx.work.NetworkType;
import androidx.work.impl.utils.taskexecutor.TaskExecutor;
import androidx.work.impl.model.WorkSpec;
import androidx.work.impl.constraints.NetworkState;
import androidx.work.impl.constraints.trackers.NetworkStateTracker;
import androidx.work.impl.constraints.trackers.Trackers;

public final class NetworkMeteredController extends ConstraintController {

    static {
        Logger.tagWithPrefix("NetworkMeteredCtrlr");
    }

    public NetworkMeteredController(Context context, TaskExecutor taskConfig) {
        super((NetworkStateTracker) Trackers.getInstance(context, taskConfig).networkStateTracker);
    }

    @Override
    public final boolean matchesConstraint(WorkSpec workSpec) {
        return workSpec.constraints.requiredNetworkType == NetworkType.METERED;
    }

    @Override
    public final boolean isConstrained(Object value) {
        NetworkState state = (NetworkState) value;
        // Work runs only when networkRequired and metered are both true; an unmetered network
        // blocks METERED work here.
        return !state.networkRequired || !state.metered;
    }
}
