/*
 * Positive-button listener for dialogs that runs a stored no-argument callback when clicked. The
 * id picks one of three branches: 0, 1, or anything else. Each branch invokes the same callback
 * exactly once and returns. The button index that the dialog passes in is not used.
 */
package app.listeners;

import android.content.DialogInterface;

import com.teltavio.lollipop.babyalbum.IntroductionPageFragment;
import com.teltavio.lollipop.ui.fragment.startpage.LoginOtpVerificationFragment;
import com.teltavio.lollipop.ui.fragment.twofactorauthentication.TwoFactorOtpVerificationFragment;

import kotlin.jvm.functions.Function0;

public final class PositiveButtonListener2 implements DialogInterface.OnClickListener {
    public final Function0 onPressedPositiveButton;
    /**
     * Only chooses the branch; no branch passes it to the callback.
     */
    public final int id;

    public PositiveButtonListener2(Function0 onPressedPositiveButton, int id) {
        this.onPressedPositiveButton = onPressedPositiveButton;
        this.id = id;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (id) {
            case 0: {
                Function0 callback = onPressedPositiveButton;
                int defaultValue = IntroductionPageFragment.DEFAULT_VALUE;
                callback.invoke();
                return;
            }
            case 1: {
                Function0 callback = onPressedPositiveButton;
                callback.invoke();
                return;
            }
            default: {
                Function0 callback = onPressedPositiveButton;
                int defaultValue = TwoFactorOtpVerificationFragment.DEFAULT_VALUE;
                callback.invoke();
                return;
            }
        }
    }
}
