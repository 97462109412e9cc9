/*
 * Controller for work that needs an unmetered network, fed by the network state tracker from
 * Trackers. Its match also covers TEMPORARILY_UNMETERED on newer Android releases, and a state
 * blocks work unless it is required and not metered.
 */
package work.constraints;

import android.content.Context;
import android.os.Build;

import androidx.work.NetworkType;
import androidx.work.impl.utils.taskexecutor.TaskExecutor;
import androidx.work.impl.model.WorkSpec;
import androidx.work.impl.constraints.NetworkState;
import androidx.work.impl.constraints.trackers.NetworkStateTracker;
import androidx.work.impl.constraints.trackers.Trackers;

public final class NetworkUnmeteredController extends ConstraintController {

    public NetworkUnmeteredController(Context context, TaskExecutor taskConfig) {
        super((NetworkStateTracker) Trackers.getInstance(context, taskConfig).networkStateTracker);
    }

    @Override
    public final boolean matchesConstraint(WorkSpec workSpec) {
        NetworkType type = workSpec.constraints.requiredNetworkType;
        // TEMPORARILY_UNMETERED counts only on API level 30 (R) and above; on older releases such
        // specs are not matched by this controller.
        return type == NetworkType.UNMETERED
                || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
                && type == NetworkType.TEMPORARILY_UNMETERED);
    }

    @Override
    public final boolean isConstrained(Object value) {
        NetworkState state = (NetworkState) value;
        // Blocked when networkRequired is false or the network is metered; e.g. required and
        // unmetered gives false, so work may run.
        return !state.networkRequired || state.metered;
    }
}
