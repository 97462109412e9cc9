/*
 * Sync callback that dismisses the fragment's loading dialog and cancels its pending timeout when
 * the history sync finishes.
 */
package com.teltavio.lollipop.sensorhistory;

public final class FragmentLoadCallback implements SensorHistorySyncTask.SyncCallback {
    public final HistoryFragment fragment;

    public final void onLoadComplete() {
        String tag = HistoryFragment.TAG;
        this.fragment.cancelTimeout();
    }

    public FragmentLoadCallback(HistoryFragment fragment) {
        this.fragment = fragment;
    }
}
