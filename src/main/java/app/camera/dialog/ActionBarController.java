/*
 * Drives a toolbar with a left action slot, a right action slot, a title and a drop-down arrow for
 * switching between cameras. The constructor looks up the child views, sends clicks on the left,
 * right and title views through one debouncing dispatcher, and starts every slot hidden and
 * unclickable. Callers then turn parts on with the setters. After the first layout pass the
 * title's usable width is measured once, and adjustTitleWidth uses it to cap long titles and place
 * the arrow. The cameras list, switchEnabled and the stored current-camera uid decide whether the
 * arrow shows and which camera name becomes the title.
 */
package app.camera.dialog;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltavio.lollipop.R;
import com.teltavio.lollipop.provider.LollipopContent;
import app.media.AppUtils;

import java.util.ArrayList;
import java.util.Iterator;

public final class ActionBarController implements AdapterView.OnItemClickListener {
    /**
     * Id and time in milliseconds of the last click the dispatcher accepted. Both start at 0, so
     * the first click is always accepted.
     */
    public long lastClickId = 0;
    public long lastClickTime = 0;
    public View.OnClickListener leftActionListener;
    public final View leftAction;
    public final TextView leftText;
    public final ImageView leftIcon;
    public View.OnClickListener rightActionListener;
    public final View rightAction;
    public final TextView rightText;
    public final ImageView rightIcon;
    public final ImageView secondRightIcon;
    public final View titleContainer;
    public final TextView titleText;
    public final ImageView titleArrow;
    public final Context context;
    public View.OnClickListener titleClickListener;
    /**
     * Usable title width in pixels. It stays 0 until the first layout pass, and while it is 0
     * adjustTitleWidth leaves a title with a non-GONE arrow unsized.
     */
    public int titleMaxWidth = 0;
    /**
     * Raw list read as BabyCamera entries. onItemClick indexes it by adapter position, so whoever
     * fills it must keep it in the adapter's order.
     */
    public ArrayList cameras;
    /**
     * Becomes true only through setTitleClickListener with a non-null listener.
     */
    public boolean switchEnabled = false;
    /**
     * One instance serves the left, right and title views, so the one-second drop rule spans all
     * three.
     */
    public ClickDispatcher clickListener;

    public ActionBarController(Context context, View view) {
        super();
        this.clickListener = new ClickDispatcher();
        this.cameras = new ArrayList();
        this.context = context;
        this.leftAction = view.findViewById(R.id.action_bar_left_item);
        this.rightAction = view.findViewById(R.id.action_bar_right_item);
        this.titleContainer = view.findViewById(R.id.baseTitle);
        this.leftText = (TextView) view.findViewById(R.id.action_bar_left_item_text);
        this.rightText = (TextView) view.findViewById(R.id.action_bar_right_item_text);
        this.leftIcon = (ImageView) view.findViewById(R.id.action_bar_left_item_icon);
        this.rightIcon = (ImageView) view.findViewById(R.id.action_bar_right_item_icon);
        this.secondRightIcon = (ImageView) view.findViewById(R.id.action_bar_second_right_item_icon);
        this.titleText = (TextView) view.findViewById(R.id.baseActionBarTitle);
        this.titleArrow = (ImageView) view.findViewById(R.id.baseTitleArrow);
        TextView textView = (TextView) view.findViewById(R.id.notification_text);
        // The real handlers live in fields and are looked up by view id when a click arrives, so
        // replacing a handler needs no new registration.
        if (this.rightAction != null) {
            this.rightAction.setOnClickListener(this.clickListener);
        }
        if (this.leftAction != null) {
            this.leftAction.setOnClickListener(this.clickListener);
        }
        if (this.titleContainer != null) {
            this.titleContainer.setOnClickListener(this.clickListener);
            // Widths are 0 before layout, so the maximum is computed in the first layout callback.
            // The listener removes itself first so that it runs only once.
            this.titleContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public final void onGlobalLayout() {
                    ActionBarController.this.titleContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    ActionBarController actionBarHelper4 = ActionBarController.this;
                    // Example: a 400 px container with a 20 px controls margin and a 16 px image
                    // margin gives 400 - 40 - 32 = 328.
                    actionBarHelper4.titleMaxWidth = actionBarHelper4.titleContainer.getWidth() - actionBarHelper4.context.getResources().getDimensionPixelSize(R.dimen.camera_controls_layout_margin) * 2 - actionBarHelper4.context.getResources().getDimensionPixelSize(R.dimen.emergency_info_image_margin_left) * 2;
                    // Re-sizes a title that was set before this maximum existed, using its
                    // laid-out width.
                    ActionBarController.this.adjustTitleWidth(ActionBarController.this.titleText.getWidth());
                }
            });
        }
        // Each part starts hidden, with a null handler and unclickable; the setters below turn
        // each one on.
        this.rightIcon.setVisibility(View.INVISIBLE);
        this.rightIcon.setImageResource(0);
        this.rightText.setVisibility(View.INVISIBLE);
        this.rightActionListener = null;
        this.rightAction.setClickable(false);
        this.leftIcon.setVisibility(View.INVISIBLE);
        this.leftIcon.setImageResource(0);
        this.leftText.setVisibility(View.INVISIBLE);
        this.leftActionListener = null;
        this.leftAction.setClickable(false);
        this.titleText.setVisibility(View.INVISIBLE);
        this.titleArrow.setVisibility(View.GONE);
        if (this.titleContainer != null) {
            this.titleClickListener = null;
            this.titleContainer.setClickable(false);
        }
        this.switchEnabled = false;
    }

    public final void adjustTitleWidth(int width) {
        // An INVISIBLE arrow is not GONE, so it still goes through the sizing branch below.
        if (this.titleArrow.getVisibility() == View.GONE) {
            FrameLayout.LayoutParams layoutParams1 = (FrameLayout.LayoutParams) this.titleText.getLayoutParams();
            layoutParams1.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            this.titleText.setLayoutParams((ViewGroup.LayoutParams) layoutParams1);
            FrameLayout.LayoutParams layoutParams2 = (FrameLayout.LayoutParams) this.titleArrow.getLayoutParams();
            layoutParams2.setMargins(0, 0, 0, 0);
            this.titleArrow.setLayoutParams((ViewGroup.LayoutParams) layoutParams2);
        } else if (this.titleMaxWidth > 0 && width > 0) {
            FrameLayout.LayoutParams layoutParams3 = (FrameLayout.LayoutParams) this.titleText.getLayoutParams();
            int n = this.titleMaxWidth;
            if (width > n) {
                layoutParams3.width = n;
            } else {
                layoutParams3.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            }
            this.titleText.setLayoutParams((ViewGroup.LayoutParams) layoutParams3);
            FrameLayout.LayoutParams layoutParams4 = (FrameLayout.LayoutParams) this.titleArrow.getLayoutParams();
            int n2 = this.context.getResources().getDimensionPixelSize(R.dimen.emergency_info_image_margin_left);
            // A title wider than the maximum is clamped to it, and the arrow keeps only the image
            // margin on its right.
            if (width > this.titleMaxWidth) {
                layoutParams4.setMargins(0, 0, n2, 0);
            } else {
                // Example: maximum 328, width 200, image margin 16 gives (328 - 200) / 2 = 64, so
                // the arrow's right margin is 64 - 16 = 48.
                int n4 = (this.titleMaxWidth - width) / 2;
                layoutParams3.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                layoutParams4.setMargins(0, 0, n4 - n2, 0);
            }
            this.titleArrow.setLayoutParams((ViewGroup.LayoutParams) layoutParams4);
        }
    }

    public final void hideLeftIcon() {
        this.leftIcon.setVisibility(View.INVISIBLE);
    }

    public final void setRightTextColor(int color) {
        this.rightText.setTextColor(color);
    }

    /**
     * Unlike the other slots, this icon gets the listener directly, so its clicks bypass the
     * dispatcher's one-second rule.
     */
    public void setSecondRightActionClickListener(View.OnClickListener listener) {
        this.secondRightIcon.setOnClickListener(listener);
    }

    /**
     * Clickability follows whether a listener is set. Passing null disables the slot, while its
     * view keeps the dispatcher.
     */
    public void setLeftActionClickListener(View.OnClickListener listener) {
        this.leftActionListener = listener;
        this.leftAction.setClickable(listener != null);
    }

    public void setRightActionClickListener(View.OnClickListener listener) {
        this.rightActionListener = listener;
        this.rightAction.setClickable(listener != null);
    }

    public final void setTitle(String text) {
        // The new text is measured with the title's own paint before it is set, so
        // adjustTitleWidth gets the new text's width, not the old one's.
        this.adjustTitleWidth((int) this.titleText.getPaint().measureText(text));
        this.titleText.setText((CharSequence) text);
        this.titleText.setVisibility(View.VISIBLE);
    }

    public void setTitleClickListener(View.OnClickListener listener) {
        this.titleClickListener = listener;
        this.titleContainer.setClickable(listener != null);
        // updateCameraTitle below overrides this visibility and the clickability. The arrow shows
        // and the title is clickable only with a non-null listener and more than one camera;
        // otherwise the arrow becomes GONE.
        this.titleArrow.setVisibility(listener != null ? View.VISIBLE : View.INVISIBLE);
        this.switchEnabled = listener != null;
        this.updateCameraTitle();
    }

    public final void setTitleRes(int resId) {
        this.setTitle(this.context.getResources().getString(resId));
    }

    public final void showLeftIcon(int resId) {
        this.leftIcon.setImageResource(resId);
        this.leftIcon.setVisibility(View.VISIBLE);
        // The icon and the text share the slot, so showing the icon blanks and hides the text.
        this.leftText.setText((CharSequence) "");
        this.leftText.setVisibility(View.INVISIBLE);
    }

    public final void showRightText(int resId) {
        // Showing text clears and hides the icon for the same reason.
        this.rightIcon.setImageResource(android.R.color.transparent);
        this.rightIcon.setVisibility(View.INVISIBLE);
        this.rightText.setText(resId);
        this.rightText.setVisibility(View.VISIBLE);
    }

    public final void updateCameraTitle() {
        if (this.titleArrow != null) {
            // The arrow and the title's clickability both need switchEnabled and more than one
            // camera.
            this.titleArrow.setVisibility((this.switchEnabled && this.cameras.size() > 1) ? View.VISIBLE : View.GONE);
        }
        if (this.titleContainer != null) {
            this.titleContainer.setClickable(this.switchEnabled && this.cameras.size() > 1);
        }
        // Titles the bar with the first camera whose mUid equals the stored current uid, which is
        // read again on each step. With no match, or with switching off, the title is left as it
        // is.
        if (this.switchEnabled && this.cameras.size() > 1) {
            Iterator iterator = this.cameras.iterator();
            LollipopContent.BabyCamera camera;
            do {
                if (!iterator.hasNext()) {
                    return;
                }
                camera = (LollipopContent.BabyCamera) iterator.next();
            } while (!camera.mUid.equals(AppUtils.getCurrentCameraUid(this.context)));
            this.setTitle(camera.mName);
        }
    }

    @Override
    public final void onItemClick(AdapterView<?> adapterView, View view, int i, long id) {
        // Position i indexes cameras directly. The chosen uid is saved under "current_camera_uid",
        // and updateCameraTitle then renames the title from the current-uid lookup.
        AppUtils.saveString(this.context, "current_camera_uid", ((LollipopContent.BabyCamera) this.cameras.get(i)).mUid);
        this.updateCameraTitle();
    }

    private final class ClickDispatcher implements View.OnClickListener {
        @Override
        public final void onClick(View view) {
            ActionBarController controller = ActionBarController.this;
            int id = view.getId();
            boolean allowed;
            // A click on another view within a second of the last accepted click is dropped.
            synchronized (controller) {
                long now = System.currentTimeMillis();
                // Repeated clicks on the same id always pass and restart the window. Example: left
                // accepted at t=0, right at t=1000 is dropped (0 <= 0), and right at t=1001 is
                // accepted.
                if (controller.lastClickId != id && now - 1000 <= controller.lastClickTime) {
                    allowed = false;
                } else {
                    controller.lastClickId = id;
                    controller.lastClickTime = now;
                    allowed = true;
                }
            }
            if (allowed) {
                View.OnClickListener onClickListener = null;
                // Reads the handler at click time. Unknown ids and null handlers do nothing.
                switch (view.getId()) {
                    case R.id.action_bar_left_item:
                        onClickListener = ActionBarController.this.leftActionListener;
                        break;
                    case R.id.action_bar_right_item:
                        onClickListener = ActionBarController.this.rightActionListener;
                        break;
                    case R.id.baseTitle:
                        onClickListener = ActionBarController.this.titleClickListener;
                        break;
                    default:
                        break;
                }
                if (onClickListener != null) {
                    onClickListener.onClick(view);
                }
            }
        }
    }
}
