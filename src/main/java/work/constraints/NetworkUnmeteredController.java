package work.constraints;

import android.content.Context;
import android.os.Build;

import app.futures.NetworkType;
import work.executor.TaskConfig;
import work.model.WorkSpec;
import work.monitor.ConstraintsState;
import work.trackers.NetworkStateTracker;
import work.trackers.TrackerFactory;

public final class NetworkUnmeteredController extends ConstraintController {

    public NetworkUnmeteredController(Context context, TaskConfig taskConfig) {
        super((NetworkStateTracker) TrackerFactory.getInstance(context, taskConfig).networkStateTracker);
    }

    @Override
    public final boolean matchesConstraint(WorkSpec workSpec) {
        NetworkType type = workSpec.constraints.requiredNetworkType;
        // TEMPORARILY_UNMETERED counts only on API level R and up; below that such specs are not
        // matched here.
        return type == NetworkType.UNMETERED
                || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
                && type == NetworkType.TEMPORARILY_UNMETERED);
    }

    @Override
    public final boolean isConstrained(Object value) {
        // Blocked unless network is required and the network is not metered.
        ConstraintsState state = (ConstraintsState) value;
        return !state.networkRequired || state.metered;
    }
}
