package app.melvavex;

import android.view.View;

import com.teltavio.lollipop.melvavex.BabyInfoFragment;
import com.teltavio.lollipop.widget.SettingItemTextInputButton;
import eb.AlertDialogBuilder;
import mg.IntHolder;
import mg.Intrinsics;
import mg.ObjectHolder;

/**
 * Opens the single-choice gender dialog. The same two holders go to both the list listener and the
 * positive button listener, so they work on one selection.
 */
public final class GenderPickerClickListener implements View.OnClickListener {
   public final BabyInfoFragment fragment;
   public final String[] genders;
   public final IntHolder selectedIndex;
   public final ObjectHolder selectedGender;

   public GenderPickerClickListener(BabyInfoFragment fragment, String[] genders, IntHolder selectedIndex, ObjectHolder selectedGender) {
      this.fragment = fragment;
      this.genders = genders;
      this.selectedIndex = selectedIndex;
      this.selectedGender = selectedGender;
   }

   @Override
   public final void onClick(View it) {
      BabyInfoFragment fragment = this.fragment;
      String[] genders = this.genders;
      IntHolder selectedIndex = this.selectedIndex;
      ObjectHolder selectedGender = this.selectedGender;
      int requestCode = BabyInfoFragment.REQUEST_CODE;
      Intrinsics.checkNotNullParameter(fragment, "this$0");
      Intrinsics.checkNotNullParameter(genders, "$genders");
      Intrinsics.checkNotNullParameter(selectedIndex, "$selectedIndex");
      Intrinsics.checkNotNullParameter(selectedGender, "$selectedGender");
      SettingItemTextInputButton view = fragment.nickNameView;
      if (view != null) {
         // Edit focus on the nickname field is cleared before the dialog appears. If nickNameView
         // was never set, the click throws instead of opening anything.
         view.clearEditFocus();
         AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(fragment.requireContext(), 0);
         // The list opens with fragment.checkedIndex checked, not the value held in selectedIndex.
         dialogBuilder.setSingleChoiceItems((CharSequence[])genders, fragment.checkedIndex, new GenderSelectListener(selectedIndex, selectedGender, genders));
         dialogBuilder.setTitle(fragment.getString(2132017394)).setPositiveButton(2132017772, new GenderDialogClickListener(fragment, selectedGender, selectedIndex)).setNegativeButton(2132017767, InfoDialogDismissListener.babyInfoDismiss).create().show();
      } else {
         Intrinsics.throwUninitializedPropertyAccessException("nickNameView");
         throw null;
      }
   }
}
