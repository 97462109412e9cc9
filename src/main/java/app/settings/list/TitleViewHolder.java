/*
 * Base row holder that looks up the title view once; the cast requires the layout's text_title
 * view to be a CustomFontTextView.
 */
package app.settings.list;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.teltavio.lollipop.R;
import com.teltavio.lollipop.widget.CustomFontTextView;

public class TitleViewHolder extends RecyclerView.ViewHolder {
    public CustomFontTextView titleText;

    public TitleViewHolder(View itemView) {
        super(itemView);
        titleText = (CustomFontTextView) itemView.findViewById(R.id.text_title);

    }
}
