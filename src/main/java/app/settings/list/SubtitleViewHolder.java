/*
 * Holds a row's subtitle and optional icon on top of the title from TitleViewHolder. Either view
 * may be missing from a given layout, in which case findViewById leaves it null.
 */
package app.settings.list;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltavio.lollipop.R;

/**
 * Title view holder with a subtitle; also the base of {@link SwitchViewHolder}.
 */
public class SubtitleViewHolder extends TitleViewHolder {
    public TextView subtitleText;
    public ImageView iconView;

    public SubtitleViewHolder(View subtitleView) {
        super(subtitleView);

        subtitleText = (TextView) subtitleView.findViewById(R.id.text_subtitle);
        iconView = subtitleView.findViewById(R.id.icon_view);
    }

    public void setSubtitleVisible(boolean visible) {
        // A layout without a text_subtitle view leaves this null, and the call then does nothing.
        if (subtitleText != null) {
            subtitleText.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }
}
