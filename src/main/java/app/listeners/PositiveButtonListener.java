/*
 * Dialog positive-button listener that runs a stored no-argument callback. The type picks a
 * branch, but each branch null-checks the same callback and invokes it. The dialog and the pressed
 * button index are not used.
 */
package app.listeners;

import android.content.DialogInterface;

import com.teltavio.lollipop.babyalbum.AddPhotosFragment;
import com.teltavio.lollipop.babyalbum.SelectFaceFragment;
import com.teltavio.lollipop.ui.fragment.startpage.SignUpFragment;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

public final class PositiveButtonListener implements DialogInterface.OnClickListener {
   public final int type;
   public final Function0 onPressedPositiveButton;

   public PositiveButtonListener(Function0 onPressedPositiveButton, int type) {
      this.type = type;
      this.onPressedPositiveButton = onPressedPositiveButton;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which) {
      switch(this.type) {
      case 0:
         Function0 addPhotosCallback = this.onPressedPositiveButton;
         int initialCount = AddPhotosFragment.INITIAL_COUNT;
         Intrinsics.checkNotNullParameter(addPhotosCallback, "$onPressedPositiveButton");
         addPhotosCallback.invoke();
         break;
      case 1:
         Function0 selectFaceCallback = this.onPressedPositiveButton;
         int defaultIndex = SelectFaceFragment.defaultIndex;
         Intrinsics.checkNotNullParameter(selectFaceCallback, "$onPressedPositiveButton");
         selectFaceCallback.invoke();
         break;
      default:
         Function0 signUpCallback = this.onPressedPositiveButton;
         Intrinsics.checkNotNullParameter(signUpCallback, "$onPressedPositiveButton");
         // Any type other than 0 or 1 lands here, so unknown values still run the callback.
         signUpCallback.invoke();
      }

   }
}
