/*
 * Dismisses the dialog whose button was clicked, and every kind does the same thing: 0, 1 and any
 * other value all reach dismiss.
 */
package app.melvavex;

import android.content.DialogInterface;

import com.teltavio.lollipop.melvavex.BabyRemoveFragment;
import com.teltavio.lollipop.inbox.EventListFragment;
import com.teltavio.lollipop.purchase.CarePageActivity;

public final class CloseDialogClickListener implements DialogInterface.OnClickListener {
   /**
    * The three shared instances hold no state but their kind, so one can serve any number of
    * dialogs.
    */
   public static final CloseDialogClickListener dismissBabyRemove = new CloseDialogClickListener(0);
   public static final CloseDialogClickListener dismissEventList = new CloseDialogClickListener(1);
   public static final CloseDialogClickListener dismissCarePage = new CloseDialogClickListener(2);
   public final int kind;

   public CloseDialogClickListener(int kind) {
      this.kind = kind;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which) {
      // The branches are identical, so the kind value does not change the outcome.
      switch(this.kind) {
      case 0:
         dialog.dismiss();
         break;
      case 1:
         dialog.dismiss();
         break;
      default:
         dialog.dismiss();
      }

   }
}
