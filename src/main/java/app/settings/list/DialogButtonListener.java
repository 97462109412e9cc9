/*
 * Provides stateless dialog button listeners, one shared static instance per kind, so a dialog can
 * take a constant instead of building its own listener. onClick decides only whether the dialog
 * closes: every kind except 5 calls dismiss, while kind 5 leaves the dialog open. The constants
 * read in some branches do not change the outcome.
 */
package app.settings.list;

import android.content.DialogInterface;

import com.teltavio.lollipop.camerasettings.usergroup.ShareUserListActivity;
import com.teltavio.lollipop.ui.fragment.common.BabyRemovalFragment;
import com.teltavio.lollipop.ui.fragment.familycompanion.DiaryFragment;
import com.teltavio.lollipop.ui.fragment.familycompanion.DiarySubscriptionFragment;
import com.teltavio.lollipop.ui.fragment.familycompanion.PhraseDetailFragment;
import com.teltavio.lollipop.ui.fragment.familycompanion.RemoveBabyInfoFragment;

import kotlin.reflect.KProperty;

public final class DialogButtonListener implements DialogInterface.OnClickListener {
    public static final DialogButtonListener SHARE_LIST_DISMISS = new DialogButtonListener(0);
    public static final DialogButtonListener BABY_REMOVAL_DISMISS = new DialogButtonListener(1);
    public static final DialogButtonListener DIARY_DISMISS = new DialogButtonListener(2);
    public static final DialogButtonListener NO_OP_DISMISS = new DialogButtonListener(3);
    public static final DialogButtonListener DIARY_SUBSCRIPTION_DISMISS = new DialogButtonListener(4);
    public static final DialogButtonListener PHRASE_DETAIL_DISMISS = new DialogButtonListener(5);
    public static final DialogButtonListener REMOVE_BABY_DISMISS = new DialogButtonListener(6);
    /**
     * Kinds 0 to 6 match the constants above; any other value passed to the public constructor
     * skips the specific checks, reaches the final branch and dismisses.
     */
    public final int kind;

    @Override
    public final void onClick(DialogInterface dialog, int i) {
        int type = this.kind;
        if (type == 0) {
            int defaultCode = ShareUserListActivity.defaultCode;
            dialog.dismiss();
        } else if (type != 1) {
            if (type != 2) {
                if (type == 3) {
                    dialog.dismiss();
                } else if (type != 4) {
                    // Reached only for kinds other than 0 to 4; kind 5 goes to the empty branch
                    // and returns without touching the dialog.
                    if (type != 5) {
                        int defaultCode = RemoveBabyInfoFragment.DEFAULT_CODE;
                        dialog.dismiss();
                    } else {
                    }
                } else {
                    dialog.dismiss();
                }
            } else {
                int defaultCode = DiaryFragment.DEFAULT_CODE;
                dialog.dismiss();
            }
        } else {
            dialog.dismiss();
        }
    }

    public DialogButtonListener(int kind) {
        this.kind = kind;
    }
}
