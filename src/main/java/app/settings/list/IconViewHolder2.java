/*
 * Title row holder that also keeps the expand indicator, which SettingsAdapter shows only for rows
 * with children and marks selected while the row is expanded.
 */
package app.settings.list;

import android.view.View;
import android.widget.ImageView;
import com.teltavio.lollipop.R;

public final class IconViewHolder2 extends TitleViewHolder {

    public ImageView iconView;

    public IconViewHolder2(View view) {
        super(view);
        iconView = (ImageView) view.findViewById(R.id.item_expand_icon);
    }
}
