/*
 * Handles two clicks on the baby-info edit screen: kind 0 opens the photo chooser dialog, and
 * every other kind starts saving the edited info through a coroutine launcher.
 */
package app.diary;

import android.app.Dialog;
import android.view.View;

import androidx.lifecycle.LifecycleOwner;

import com.teltavio.lollipop.ui.fragment.familycompanion.EditBabyInfoFragment;
import kotlinx.coroutines.BuildersKt;
import kotlin.jvm.internal.Intrinsics;
import androidx.lifecycle.LifecycleOwnerKt;
import kotlinx.coroutines.CoroutineStart;

public final class EditBabyInfoClickListener implements View.OnClickListener {
    /**
     * 0 opens the photo dialog; any other value, not just 1, triggers the save.
     */
    public final int clickId;
    public final EditBabyInfoFragment fragment;

    public EditBabyInfoClickListener(EditBabyInfoFragment editBabyInfoFragment, int i) {
        this.clickId = i;
        this.fragment = editBabyInfoFragment;
    }

    @Override
    public final void onClick(View view) {
        switch (this.clickId) {
            case 0: {
                EditBabyInfoFragment editBabyInfoFragment = this.fragment;
                Intrinsics.checkNotNullParameter(editBabyInfoFragment, "this$0");
                // The dialog is created later by the fragment. A click before then throws
                // UninitializedPropertyAccessException naming choosePhotoDialog instead of
                // silently doing nothing.
                Dialog dialog = editBabyInfoFragment.getPhotoDialog();
                if (dialog != null) {
                    dialog.show();
                    break;
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("choosePhotoDialog");
                    throw null;
                }
            }
            default: {
                EditBabyInfoFragment editBabyInfoFragment2 = this.fragment;
                Intrinsics.checkNotNullParameter(editBabyInfoFragment2, "this$0");
                // getViewLifecycleOwner throws IllegalStateException when the fragment has no
                // view, so a click arriving after the view is destroyed fails here before any save
                // starts; the owner is not passed on.
                LifecycleOwner viewLifecycleOwner = editBabyInfoFragment2.getViewLifecycleOwner();
                Intrinsics.checkNotNullExpressionValue(viewLifecycleOwner, "viewLifecycleOwner");
                SaveBabyInfoCoroutineKt.launchSaveBabyInfo(editBabyInfoFragment2);
                break;
            }
        }
    }
}
