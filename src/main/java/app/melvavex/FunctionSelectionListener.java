/*
 * Adapts a Kotlin one-argument function to a Material date picker's positive-button listener by
 * passing the picker's selection object to the function unchanged. Both kind branches run the same
 * code, so kind has no effect on the result.
 */
package app.melvavex;

import com.teltavio.lollipop.melvavex.BabyInfoFragment;
import com.teltavio.lollipop.ui.fragment.familycompanion.EditBabyInfoFragment;
import com.google.android.material.datepicker.MaterialPickerOnPositiveButtonClickListener;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class FunctionSelectionListener implements MaterialPickerOnPositiveButtonClickListener {
   public final Function1 callback;
   public final int kind;

   /**
    * Arguments come as (callback, kind); a caller passing them the other way round would not
    * compile.
    */
   public FunctionSelectionListener(Function1 callback, int kind) {
      this.kind = kind;
      this.callback = callback;
   }

   @Override
   public final void onPositiveButtonClick(Object selection) {
      Function1 callback;
      switch(this.kind) {
      case 0:
         callback = this.callback;
         // checkNotNullParameter throws before invoke if the stored function is null.
         Intrinsics.checkNotNullParameter(callback, "$tmp0");
         callback.invoke(selection);
         break;
      default:
         callback = this.callback;
         Intrinsics.checkNotNullParameter(callback, "$tmp0");
         callback.invoke(selection);
      }

   }
}
