/*
 * Looks up a row's icon, status view and two text lines once, when the holder is built, so binding
 * code can set them directly. The icon starts disabled.
 */
package app.settings.list;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.teltavio.lollipop.R;

/**
 * View holder with an icon, a divider and two text lines.
 */
public final class InfoViewHolder extends RecyclerView.ViewHolder {
    public InfoViewHolder(View itemView) {
        super(itemView);
        iconView = itemView.findViewById(R.id.iv_baby_icon);
        dividerView = itemView.findViewById(R.id.online_icon);
        titleText = itemView.findViewById(R.id.tv_baby_name);
        subtitleText = itemView.findViewById(R.id.tv_baby_gender);
        ImageView genderIcon = itemView.findViewById(R.id.iv_gender_icon);
        // Disabled at creation; nothing in this holder enables it again.
        iconView.setEnabled(false);
    }

    public ImageView iconView;
    public TextView subtitleText;
    public TextView titleText;
    /**
     * Taken from the online_icon view rather than a separate divider id.
     */
    public View dividerView;
}
