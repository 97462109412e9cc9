/*
 * Settings row that adds a switch and a divider to the normal item row. The switch label comes
 * from checkedText or uncheckedText, which must be set before setCheckedState for the label to
 * show them. The switch is tagged with the row position, so one shared listener can tell rows
 * apart.
 */
package com.teltavio.lollipop.adapter.viewholder;

import android.content.Context;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.appcompat.widget.SwitchCompat;
import android.view.View;
import android.widget.CompoundButton;

import com.teltavio.lollipop.R;

public class SettingSwitchVH extends SettingNormalItemVH {

    private SwitchCompat switchView;
    private View divider;
    private int paddingBottom;

    private String checkedText;
    private String uncheckedText;

    public SettingSwitchVH(View itemView, Context context) {
        super(itemView);
        switchView = (SwitchCompat) itemView.findViewById(R.id.item_switch);
        divider = itemView.findViewById(R.id.item_dividerV);
        // Read once in pixels and truncated; it becomes the title's bottom margin while the
        // subtitle shows.
        paddingBottom = (int) context.getResources().getDimension(R.dimen.setting_item_title_padding_bottom);
    }

    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        switchView.setOnCheckedChangeListener(listener);
    }

    public void setOnTouchListener(View.OnTouchListener listener) {
        switchView.setOnTouchListener(listener);
    }

    public void setCheckedState(boolean isChecked) {
        // Toggles only when the state differs; the label is refreshed either way.
        if (switchView.isChecked() != isChecked) {
            switchView.setChecked(isChecked);
        }
        switchView.setText(isChecked ? checkedText : uncheckedText);
    }

    public void setDividerVisible(boolean isVisible) {
        divider.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setPosition(int position) {
        super.setPosition(position);
        // The base class also stores the position, but the tag is what a listener receiving the
        // switch can read.
        switchView.setTag(position);
    }

    public void setSwitchVisible(boolean isVisible) {
        switchView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setSubtitleVisible(boolean isVisible) {
        super.setSubtitleVisible(isVisible);

        ConstraintLayout.LayoutParams titleLayoutParams = (ConstraintLayout.LayoutParams)getTitleView().getLayoutParams();
        // The cast requires the title to sit in a ConstraintLayout; all four margins are
        // overwritten, so left, top and right become 0.
        titleLayoutParams.setMargins(0, 0, 0, isVisible ? paddingBottom : 0);
    }

    public void setCheckedText(String checkedText) {
        this.checkedText = checkedText;
    }

    public void setUncheckedText(String uncheckedText) {
        this.uncheckedText = uncheckedText;
    }
}
