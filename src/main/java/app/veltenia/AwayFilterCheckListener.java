/*
 * Stores the state of the away sleep-video filter checkbox in the fragment's filter
 * SharedPreferences. It refuses to clear the box while the awake and asleep filters are both off,
 * so at least one of the three filters stays on.
 */
package app.veltenia;

import android.content.SharedPreferences;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.teltavio.lollipop.veltenia.SleepVideoFilterDialogFragment;

public final class AwayFilterCheckListener implements CompoundButton.OnCheckedChangeListener {

    public final SleepVideoFilterDialogFragment fragment;
    public final CheckBox checkBox;

    public AwayFilterCheckListener(SleepVideoFilterDialogFragment fragment, CheckBox checkBox) {
        this.fragment = fragment;
        this.checkBox = checkBox;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
        SleepVideoFilterDialogFragment fragment = this.fragment;
        CompoundButton checkBox = this.checkBox;
        // at least one filter has to stay on
        if (!checked && !fragment.getFilterSettings().isSleepVideoFilterAwake() && !fragment.getFilterSettings().isSleepVideoFilterAsleep()) {
            // Nothing is written on this path, so the stored away flag keeps its earlier value
            // while the box is turned back on.
            checkBox.setChecked(true);
        } else {
            SharedPreferences.Editor editor = fragment.getFilterSettings().getSp().edit();
            editor.putBoolean("sleep_video_filter_away", checked);
            // apply commits in memory at once and writes to disk in the background, so the UI
            // thread is not blocked.
            editor.apply();
        }
    }
}
