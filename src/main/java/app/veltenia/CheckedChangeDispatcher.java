/*
 * Routes checkbox changes to one of two handlers, chosen by the caseIndex given at construction,
 * with target and extra cast to that case's types. Case 0 handles the awake sleep-video filter in
 * the same way as the asleep and away listeners: it stores the preference unless unchecking would
 * leave all three filters off. Any other index treats target as a baby list row and extra as its
 * Baby, and forwards only checks, never unchecks.
 */
package app.veltenia;

import android.content.SharedPreferences;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import app.baby.select.BabyItemViewHolder;
import com.teltavio.lollipop.data.Baby;
import com.teltavio.lollipop.veltenia.SleepVideoFilterDialogFragment;

public final class CheckedChangeDispatcher implements CompoundButton.OnCheckedChangeListener {
    public final Object target;
    public final Object extra;
    /**
     * 0 selects the awake-filter handler and every other value selects the baby-row handler, so
     * pairing an index with the wrong target or extra fails at the casts with ClassCastException.
     */
    public final int caseIndex;

    public CheckedChangeDispatcher(Object target, Object extra, int caseIndex) {
        this.caseIndex = caseIndex;
        this.target = target;
        this.extra = extra;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
        switch (this.caseIndex) {
            case 0: {
                SleepVideoFilterDialogFragment fragment = (SleepVideoFilterDialogFragment)this.target;
                CompoundButton checkBox = (CheckBox)this.extra;
                // at least one filter has to stay on
                if (!checked && !fragment.getFilterSettings().isSleepVideoFilterAsleep() && !fragment.getFilterSettings().isSleepVideoFilterAway()) {
                    // Turning the box back on undoes the uncheck; the stored awake flag is left as
                    // it was.
                    checkBox.setChecked(true);
                } else {
                    SharedPreferences.Editor editor = fragment.getFilterSettings().getSp().edit();
                    editor.putBoolean("sleep_video_filter_awake", checked);
                    editor.apply();
                }
                break;
            }
            default: {
                BabyItemViewHolder holder = (BabyItemViewHolder)this.target;
                Baby baby = (Baby)this.extra;
                if (checked) {
                    // The row position is read at click time from the binding adapter, so it
                    // reflects any moves since the row was bound.
                    holder.listener.onBabyCheckedChanged(baby, holder.getBindingAdapterPosition());
                }
            }
        }
    }
}
