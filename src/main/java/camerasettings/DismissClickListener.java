/*
 * Provides nine shared dialog button handlers whose only state is kind. Kinds 2 and 5 call neither
 * dismiss nor cancel, kind 7 cancels the dialog, and every other kind dismisses it.
 */
package camerasettings;

import android.content.DialogInterface;

import com.teltavio.lollipop.camerasettings.SubscriptionContactUsActivity;
import com.teltavio.lollipop.purchase.CarePageActivity;
import com.teltavio.lollipop.ui.fragment.albumpage.timeline.PelvoTraFragment;
import com.teltavio.lollipop.ui.fragment.common.BabyRemovalFragment;
import com.teltavio.lollipop.ui.fragment.familycompanion.EditBabyInfoFragment;
import com.teltavio.lollipop.ui.fragment.familycompanion.PhraseDetailFragment;
import com.teltavio.lollipop.ui.fragment.familycompanion.RemoveBabyInfoFragment;
import com.teltavio.lollipop.ui.fragment.startpage.LoginFragment;
import com.teltavio.lollipop.usersettings.SessionManagerActivity;

import kotlin.reflect.KProperty;

public final class DismissClickListener implements DialogInterface.OnClickListener {
    /**
     * Preallocated in order, INSTANCE_A to INSTANCE_I hold kinds 0 to 8, so callers can share one
     * stateless listener instead of creating new ones.
     */
    public static final DismissClickListener INSTANCE_A = new DismissClickListener(0);
    public static final DismissClickListener INSTANCE_B = new DismissClickListener(1);
    public static final DismissClickListener INSTANCE_C = new DismissClickListener(2);
    public static final DismissClickListener INSTANCE_D = new DismissClickListener(3);
    public static final DismissClickListener INSTANCE_E = new DismissClickListener(4);
    public static final DismissClickListener INSTANCE_F = new DismissClickListener(5);
    public static final DismissClickListener INSTANCE_G = new DismissClickListener(6);
    public static final DismissClickListener INSTANCE_H = new DismissClickListener(7);
    public static final DismissClickListener INSTANCE_I = new DismissClickListener(8);

    public final int kind;

    /**
     * Any kind outside 0 to 7, including 8 and negative values, behaves as the default case and
     * dismisses.
     */
    public DismissClickListener(int kind) {
        this.kind = kind;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        switch (kind) {
            case 0:
                SubscriptionContactUsActivity.IntentFactory intentFactory = SubscriptionContactUsActivity.factory;
                dialogInterface.dismiss();
                break;
            case 1:
                CarePageActivity.Launcher launcher = CarePageActivity.launcher;
                dialogInterface.dismiss();
                break;
            // This listener takes no action on the dialog; it stays subject only to whatever the
            // dialog itself does after a click.
            case 2: // Do nothing
                int defaultIndex = PelvoTraFragment.DEFAULT_INDEX;
                break;
            case 3:
                // Kind 3 only dismisses.
                dialogInterface.dismiss();
                break;
            case 4:
                int initialValue = EditBabyInfoFragment.initialValue;
                dialogInterface.dismiss();
                break;
            // Kind 5, like kind 2, leaves the dialog untouched.
            case 5:
                break; // Do nothing
            case 6:
                int defaultValue = RemoveBabyInfoFragment.DEFAULT_VALUE;
                dialogInterface.dismiss();
                break;
            case 7:
                int loginDefaultValue = LoginFragment.DEFAULT_VALUE;
                // Uses cancel rather than dismiss, so any OnCancelListener registered on the
                // dialog runs before it closes.
                dialogInterface.cancel();
                break;
            default:
                int sessionDefaultValue = SessionManagerActivity.DEFAULT_VALUE;
                dialogInterface.dismiss();
                break;
        }
    }
}
