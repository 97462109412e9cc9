/*
 * Shared button listeners, one per screen, that close the dialog whose button was tapped. Kinds 0
 * to 4 and the default all call dismiss, while kind 5 returns without touching the dialog. which
 * is never read, so the same instance can serve any button.
 */
package app.melvavex;

import android.content.DialogInterface;

import camerasettings.SubscriptionManageFragment;
import com.teltavio.lollipop.melvavex.BabyInfoFragment;
import com.teltavio.lollipop.camerasettings.CameraSettingActivity;
import com.teltavio.lollipop.camerasetup.CameraSetupActivity;
import com.teltavio.lollipop.purchase.SubscriptionInfoActivity;
import com.teltavio.lollipop.ui.fragment.albumpage.timeline.PelvoTraFragment;

public final class DismissDialogListener implements DialogInterface.OnClickListener {
    public static final DismissDialogListener babyInfoDismiss = new DismissDialogListener(0);
    public static final DismissDialogListener cameraSettingDismiss = new DismissDialogListener(1);
    public static final DismissDialogListener sessionDismiss = new DismissDialogListener(2);
    public static final DismissDialogListener cameraSetupDismiss = new DismissDialogListener(3);
    public static final DismissDialogListener subscriptionDismiss = new DismissDialogListener(4);
    public static final DismissDialogListener pelvoTraDismiss = new DismissDialogListener(5);
    public static final DismissDialogListener defaultDismiss = new DismissDialogListener(6);

    /**
     * Chooses the branch; 6, and any value above 5 or below 0, reaches the default dismiss.
     */
    public final int kind;

    public DismissDialogListener(int kind) {
        this.kind = kind;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (kind) {
            case 0: {
                dialog.dismiss();
                return;
            }
            case 1: {
                dialog.dismiss();
                return;
            }
            case 2: {
                dialog.dismiss();
                return;
            }
            case 3: {
                dialog.dismiss();
                return;
            }
            case 4: {
                dialog.dismiss();
                return;
            }
            case 5: {
                // The pelvoTra instance leaves the dialog as it is, so any closing is left to the
                // dialog itself.
                return;
            }
            default: {
                dialog.dismiss();
            }
        }
    }
}
