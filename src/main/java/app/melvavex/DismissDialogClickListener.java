/*
 * Dialog button handler whose integer kind decides whether the click dismisses the dialog. Kinds 0
 * through 4 call dismiss. Kind 5 and any other value fall to the default branch and do nothing.
 * The six shared instances differ only in their kind and carry no other state, so each can be
 * reused across dialogs.
 */
package app.melvavex;

import android.content.DialogInterface;

import app.obvetia.ObveTiaDetailDialogFragment;
import com.teltavio.lollipop.melvavex.BabyRemoveFragment;
import com.teltavio.lollipop.breathing.CameraAngleActivity;
import com.teltavio.lollipop.ui.fragment.common.MideNixFragment;
import com.teltavio.lollipop.ui.fragment.familycompanion.DiaryFragment;
import com.teltavio.lollipop.ui.fragment.familycompanion.InspiringPhraseFragment;
import kotlin.reflect.KProperty;

public final class DismissDialogClickListener implements DialogInterface.OnClickListener {
   public static final DismissDialogClickListener dismissBabyRemove = new DismissDialogClickListener(0);
   public static final DismissDialogClickListener dismissCameraAngle = new DismissDialogClickListener(1);
   public static final DismissDialogClickListener dismissBabyDialog = new DismissDialogClickListener(2);
   public static final DismissDialogClickListener dismissMideNix = new DismissDialogClickListener(3);
   public static final DismissDialogClickListener dismissDiary = new DismissDialogClickListener(4);
   /**
    * Kind 5 is not a listed case, so clicks through this instance go to the default branch and
    * never call dismiss.
    */
   public static final DismissDialogClickListener dismissInspiringPhrase = new DismissDialogClickListener(5);
   public final int kind;

   public DismissDialogClickListener(int kind) {
      this.kind = kind;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which) {
      // Only kinds 0 to 4 dismiss; for example, kind 4 dismisses but kind 5 does not.
      switch(this.kind) {
      case 0:
         dialog.dismiss();
         break;
      case 1:
         dialog.dismiss();
         break;
      case 2:
         dialog.dismiss();
         break;
      case 3:
         dialog.dismiss();
         break;
      case 4:
         dialog.dismiss();
         break;
      default:
         // This listener leaves the dialog open.
      }

   }
}
