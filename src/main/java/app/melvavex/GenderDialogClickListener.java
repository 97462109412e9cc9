/*
 * Confirm-button listener for the gender dialog. It reads the pending choice from the shared
 * selectedGender and selectedIndex holders only when clicked, so whatever the selection listener
 * wrote last wins. It puts the label on the fragment's gender button, stores the index in the
 * fragment, and then refreshes the save button.
 */
package app.melvavex;

import android.content.DialogInterface;

import com.teltavio.lollipop.melvavex.BabyInfoFragment;
import com.teltavio.lollipop.widget.SettingItemDialogButton;
import kotlin.jvm.internal.Ref.IntRef;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref.ObjectRef;

public final class GenderDialogClickListener implements DialogInterface.OnClickListener {
    public final BabyInfoFragment fragment;
    public final ObjectRef selectedGender;
    public final IntRef selectedIndex;

    public GenderDialogClickListener(BabyInfoFragment fragment, ObjectRef selectedGender, IntRef selectedIndex) {
        this.fragment = fragment;
        this.selectedGender = selectedGender;
        this.selectedIndex = selectedIndex;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        final BabyInfoFragment fragment = (BabyInfoFragment) this.fragment;
        final ObjectRef selectedGender = (ObjectRef) this.selectedGender;
        final IntRef selectedIndex = (IntRef) this.selectedIndex;

        Intrinsics.checkNotNullParameter(fragment, "this$0");
        Intrinsics.checkNotNullParameter(selectedGender, "$selectedGender");
        Intrinsics.checkNotNullParameter(selectedIndex, "$selectedIndex");

        // genderView is a late-initialized view. If it is still null, the click throws
        // UninitializedPropertyAccessException instead of updating anything.
        SettingItemDialogButton settingItemDialogButton = fragment.genderView;
        if (settingItemDialogButton != null) {
            settingItemDialogButton.setText((String) selectedGender.element);
            fragment.setGenderIndex(selectedIndex.element);
            fragment.updateSaveButton();
            return;
        }
        Intrinsics.throwUninitializedPropertyAccessException("genderView");
        // Never reached, because the previous call always throws; it only gives the method a
        // terminating statement.
        throw null;
    }
}
