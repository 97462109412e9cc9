/*
 * Restyles the two temperature buttons through the segmented-button widget whenever the toggle
 * group reports one of them checked, using the stored context for every styling call.
 */
package app.ui;

import android.content.Context;

import com.teltavio.lollipop.R;
import com.teltavio.lollipop.widget.SettingItemSegmentedButton;
import com.google.android.material.button.MaterialButtonToggleGroup;

/**
 * Keeps the Celsius and Fahrenheit buttons styled as a pair: the checked one selected, the other
 * unselected.
 */
public final class SegmentedButtonListener implements MaterialButtonToggleGroup.OnButtonCheckedListener {
    public final SettingItemSegmentedButton segmentedButton;
    public final Context context;

    public SegmentedButtonListener(SettingItemSegmentedButton settingItemSegmentedButton, Context context) {
        this.segmentedButton = settingItemSegmentedButton;
        this.context = context;
    }

    @Override
    public final void onButtonChecked(MaterialButtonToggleGroup group, int checkedId, boolean isChecked) {
        // Only check events act: an uncheck event, or an id other than the two buttons, returns
        // without change. The newly checked button's event also restyles its partner, so the
        // partner's own uncheck event needs no work.
        switch (checkedId) {
            case R.id.button_celsius:
                if (isChecked) {
                    this.segmentedButton.styleSelectedButton(this.context, checkedId);
                    this.segmentedButton.styleUnselectedButton(this.context, R.id.button_fahrenheit);
                    return;
                }
                return;
            case R.id.button_fahrenheit:
                if (isChecked) {
                    this.segmentedButton.styleSelectedButton(this.context, checkedId);
                    this.segmentedButton.styleUnselectedButton(this.context, R.id.button_celsius);
                    return;
                }
                return;
        }
    }
}
