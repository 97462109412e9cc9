/*
 * Dialog cancel listener with two shared instances, kind 0 and kind 1. Both dismiss the dialog
 * when it is cancelled, and any other kind passed to the constructor takes the default branch,
 * which also dismisses.
 */
package app.melvavex;

import android.content.DialogInterface;

import com.teltavio.lollipop.melvavex.BabyInfoFragment;
import com.teltavio.lollipop.ui.fragment.familycompanion.EditBabyInfoFragment;

public final class DialogCancelListener implements DialogInterface.OnCancelListener {
    public static final DialogCancelListener babyInfo = new DialogCancelListener(0);
    public static final DialogCancelListener editBabyInfo = new DialogCancelListener(1);

    /**
     * Picks the branch in onCancel; only 0 has its own case, and every other value falls to the
     * default.
     */
    public final int kind;

    public DialogCancelListener(int kind) {
        this.kind = kind;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        switch (kind) {
            case 0: {
                dialog.dismiss();
                return;
            }
            default: {
                dialog.dismiss();
            }
        }
    }
}
