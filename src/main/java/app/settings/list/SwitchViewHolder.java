package app.settings.list;

import android.content.Context;
import android.view.View;
import android.widget.CompoundButton;

import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.teltavio.lollipop.R;

/**
 * Inherits from {@link SubtitleViewHolder} to reuse its title and subtitle.
 */
public final class SwitchViewHolder extends SubtitleViewHolder {
    public SwitchCompat switchView;
    public View dividerView;
    public int dividerMarginPx;

    public String offText;
    public String onText;

    public SwitchViewHolder(View switchView, Context context) {
        super(switchView);

        // The adapter's onClick looks up the same switch_view2 id to toggle it.
        this.switchView = (SwitchCompat) switchView.findViewById(R.id.switch_view2);
        this.dividerView = switchView.findViewById(R.id.divider);
        // Read once per holder and truncated to whole pixels.
        this.dividerMarginPx = (int) context.getResources().getDimension(R.dimen.divider_margin);
    }

    /**
     * Also sets the title's bottom margin while the subtitle is visible.
     */
    @Override
    public final void setSubtitleVisible(boolean visible) {
        super.setSubtitleVisible(visible);

        ConstraintLayout.LayoutParams layoutParams =
                (ConstraintLayout.LayoutParams) titleText.getLayoutParams();
        // The title must sit in a ConstraintLayout, or the cast throws. Left, top and right
        // margins are forced to 0. The params are changed in place and take effect at the next
        // layout.
        layoutParams.setMargins(0, 0, 0, visible ? dividerMarginPx : 0);
    }

    /**
     * Register a callback to be invoked when the checked state of this switch
     * changes.
     */
    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        switchView.setOnCheckedChangeListener(listener);
    }

    public void setOnTouchListener(View.OnTouchListener listener) {
        // Set on the switch only; row touches go to the adapter's own onTouch.
        switchView.setOnTouchListener(listener);
    }
}
