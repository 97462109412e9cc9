package app.settings.list;

import android.content.Context;

import androidx.annotation.StringRes;

/**
 * A Switch item, with its own switch parameters and a title/subtitle.
 */
public final class SwitchItem extends TextItem {
    /**
     * When switchEnabled is false, a click on the row toggles the switch through the adapter's
     * onClick.
     */
    public boolean switchEnabled = true;
    public boolean switchChecked = false;
    public boolean switchVisible = true;

    public SwitchItem(Context context, @StringRes int titleRes, int type) {
        super(context, titleRes, type);
        // Switches hide the subtitle by default, unlike other TextItems.
        visible = false;
    }
}
