/*
 * Base for controllers that watch one ConstraintTracker value on behalf of a set of WorkSpec ids.
 * replace recomputes which specs this controller applies to, registers with or leaves the tracker,
 * and reports the current value. The tracker then calls onConstraintChanged, which stores the
 * value in mValue and reports again. notifyListener sends the matching ids to the
 * WorkConstraintsTracker callback as not met when the value is null or constrained, or else the
 * ids whose constraints are all met.
 */
package work.constraints;

import java.util.ArrayList;

import androidx.work.Logger;
import androidx.work.impl.model.WorkSpec;
import androidx.work.impl.constraints.ConstraintListener;
import androidx.work.impl.constraints.WorkConstraintsCallback;
import androidx.work.impl.constraints.WorkConstraintsTracker;
import androidx.work.impl.constraints.trackers.ConstraintTracker;

public abstract class ConstraintController<T> implements ConstraintListener<T> {
    public T mValue;
    public ConstraintTracker<T> mTracker;
    /**
     * notifyListener casts mListener to WorkConstraintsTracker, so a listener of any other type
     * throws ClassCastException there.
     */
    public Listener mListener;
    public final ArrayList<String> mMatchingIds = new ArrayList<>();

    public ConstraintController(ConstraintTracker<T> tracker) {
        mTracker = tracker;
    }


    public final void replace(Iterable<WorkSpec> workSpec) {
        mMatchingIds.clear(); // Not all elements may have matched
        for (WorkSpec spec : workSpec) {
            if (matchesConstraint(spec)) {
                mMatchingIds.add(spec.id);
            }
        }

        if (mMatchingIds.isEmpty()) {
            // We don't have anything to listen to so we might as well remove constraints.
            mTracker.removeListener(this);
        } else {
            ConstraintTracker<T> tracker = mTracker;
            // The listener add, the first-listener size check and startTracking all happen
            // together under tracker.mLock.
            synchronized (tracker.mLock) {
                // add returns false when this controller is already registered, so a repeated
                // replace neither restarts tracking nor calls onConstraintChanged here.
                if (tracker.mListeners.add(this)) {
                    // The first listener starts the tracker off with its initial state.
                    if (tracker.mListeners.size() == 1) {
                        tracker.mCurrentState = tracker.getInitialState();
                        Logger logger = Logger.get();
                        String tag = ConstraintTracker.TAG;
                        String message = String.format("%s: initial state = %s",
                                tracker.getClass().getSimpleName(), tracker.mCurrentState);
                        logger.debug(tag, message);
                        tracker.startTracking();
                    }
                    // The new listener receives the tracker's current state at once, which sets
                    // mValue and notifies before the call at the end of replace.
                    onConstraintChanged(tracker.mCurrentState);
                }
            }
        }

        // Runs on every replace, even when nothing matched; with no matching ids notifyListener
        // does nothing.
        notifyListener(mListener, mValue);
    }

    public abstract boolean matchesConstraint(WorkSpec workSpec);
    public abstract boolean isConstrained(T value);

    @Override
    public final void onConstraintChanged(T value) {
        mValue = value;
        notifyListener(mListener, mValue);
    }

    public final void notifyListener(Listener listener, T value) {
        if (!mMatchingIds.isEmpty() && listener != null) {
            // A null value counts as constrained, so before any state arrives every matching id is
            // reported as not met.
            if (value == null || isConstrained(value)) {
                ArrayList<String> matchingIds = mMatchingIds;
                WorkConstraintsTracker tracker = (WorkConstraintsTracker) listener;
                synchronized (tracker.mLock) {
                    WorkConstraintsCallback callback = tracker.mCallback;
                    if (callback != null) {
                        callback.onAllConstraintsNotMet(matchingIds);
                    }
                }
            } else {
                ArrayList<String> matchingIds = mMatchingIds;
                WorkConstraintsTracker tracker = (WorkConstraintsTracker) listener;
                synchronized (tracker.mLock) {
                    ArrayList<String> unconstrainedIds = new ArrayList<>();
                    for (String id : matchingIds) {
                        // Of the matching ids, only those whose other constraints are all met as
                        // well are passed on; e.g. ids [a, b] with only a fully met reports [a].
                        if (tracker.areAllConstraintsMet(id)) {
                            Logger logger = Logger.get();
                            String tag = WorkConstraintsTracker.TAG;
                            String message = String.format("Constraints met for %s", id);
                            logger.debug(tag, message);
                            unconstrainedIds.add(id);
                        }
                    }
                    WorkConstraintsCallback callback = tracker.mCallback;
                    if (callback != null) {
                        callback.onAllConstraintsMet(unconstrainedIds);
                    }
                }
            }
        }
    }

    /**
     * Receiver of constraint changes; it is handled as a {@link WorkConstraintsTracker}.
     */
    public interface Listener {
    }

}
