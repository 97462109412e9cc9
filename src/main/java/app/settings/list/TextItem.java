/*
 * Adds a subtitle string, a flag for whether the subtitle shows, and a color resource for it, all
 * read when SettingsAdapter binds a subtitle row.
 */
package app.settings.list;

import android.content.Context;

import androidx.annotation.ColorRes;
import androidx.annotation.StringRes;

import com.teltavio.lollipop.R;

/**
 * A list item with a subtitle text.
 */
public class TextItem extends ListItem {

    public String text;
    /**
     * Shown by default; SwitchItem turns it off in its constructor.
     */
    public boolean visible = true;

    @ColorRes public int textColorRes = R.color.black_opacity_90;

    public TextItem(Context context, @StringRes int titleRes, int type) {
        super(context, titleRes, type);
    }
}
