/*
 * When the dialog is cancelled, for example by back press or a touch outside, it calls
 * refreshSettings on the owning PrivacyModeFragment, as kind 0 of DialogActionListener does for a
 * button click.
 */
package camerasettings;

import android.content.DialogInterface;

import kotlin.jvm.internal.Intrinsics;

public final class InstanceCancelListener implements DialogInterface.OnCancelListener {
    public final PrivacyModeFragment owner;

    public InstanceCancelListener(PrivacyModeFragment privacyModeFragment) {
        this.owner = privacyModeFragment;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        PrivacyModeFragment owner = this.owner;
        Intrinsics.checkNotNullParameter(owner, "this$0");
        owner.refreshSettings();
    }
}
