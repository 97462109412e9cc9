/*
 * Opens a single-choice gender dialog for a BabyInfoFragment when the bound view is clicked. The
 * labels array and two Ref boxes are captured at construction. The click seeds the boxes from the
 * fragment's current gender index, then hands them to GenderSelectListener for item taps and to
 * GenderDialogClickListener for the OK button, so all three objects share the same index and
 * label. Cancel goes to a DismissClickListener.
 */
package app.melvavex;

import android.view.View;

import app.camera.dialog.DismissClickListener;

import com.teltavio.lollipop.melvavex.BabyInfoFragment;
import com.teltavio.lollipop.widget.SettingItemTextInputButton;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import kotlin.jvm.internal.Ref.IntRef;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref.ObjectRef;
import com.teltavio.lollipop.R;

public final class GenderPickerClickListener implements View.OnClickListener {
   public final BabyInfoFragment fragment;
   /**
    * Labels shown in the dialog, indexed by the value the fragment's getGenderIndex returns.
    */
   public final String[] genders;
   /**
    * Mutable boxes shared with the dialog's listeners; a value one listener writes into them can
    * be read by another while the dialog is open.
    */
   public final IntRef selectedIndex;
   public final ObjectRef selectedGender;

   public GenderPickerClickListener(BabyInfoFragment fragment, String[] genders, IntRef selectedIndex, ObjectRef selectedGender) {
      this.fragment = fragment;
      this.genders = genders;
      this.selectedIndex = selectedIndex;
      this.selectedGender = selectedGender;
   }

   @Override
   public final void onClick(View it) {
      BabyInfoFragment fragment = this.fragment;
      String[] genders = this.genders;
      IntRef selectedIndex = this.selectedIndex;
      ObjectRef selectedGender = this.selectedGender;
      Intrinsics.checkNotNullParameter(fragment, "this$0");
      Intrinsics.checkNotNullParameter(genders, "$genders");
      Intrinsics.checkNotNullParameter(selectedIndex, "$selectedIndex");
      Intrinsics.checkNotNullParameter(selectedGender, "$selectedGender");
      // nickNameView is a late-initialized property; if it was never set the else branch throws,
      // so the fragment's views must be built before this click.
      SettingItemTextInputButton view = fragment.nickNameView;
      if (view != null) {
         view.clearEditFocus();
         // Theme id 0 means the builder uses the context's default dialog theme.
         MaterialAlertDialogBuilder dialogBuilder = new MaterialAlertDialogBuilder(fragment.requireContext(), 0);
         // The list opens on the fragment's gender, which OK keeps unless another is tapped.
         selectedIndex.element = fragment.getGenderIndex();
         // getGenderIndex must return an index inside genders; with three labels it must be 0, 1
         // or 2, or this lookup throws.
         selectedGender.element = genders[selectedIndex.element];
         // getGenderIndex is read again for the checked row, so it must return the same value as
         // above for the highlighted row and the seeded boxes to agree.
         dialogBuilder.setSingleChoiceItems((CharSequence[])genders, fragment.getGenderIndex(), new GenderSelectListener(selectedIndex, selectedGender, genders));
         dialogBuilder.setTitle(fragment.getString(R.string.switch_click_listener_positive)).setPositiveButton(R.string.button_ok, new GenderDialogClickListener(fragment, selectedGender, selectedIndex)).setNegativeButton(R.string.snooze_dialog_fragment_negative, new DismissClickListener()).create().show();
      } else {
         Intrinsics.throwUninitializedPropertyAccessException("nickNameView");
         throw null;
      }
   }
}
