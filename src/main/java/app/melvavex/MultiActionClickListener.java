/*
 * One dialog button handler shared by several screens, where the action code picks the branch and
 * the type that owner is cast to. A code and owner must therefore be paired at construction; a
 * mismatch throws ClassCastException on click. The branches start a coroutine that removes a baby,
 * record the current time in camera preferences, pass a share user's uid to a drop-out listener,
 * or finish an activity. Others finish a removal screen with a result, run a supplied function,
 * close a bottom sheet, or cancel the video view model's job and clear its share state.
 */
package app.melvavex;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.BaseBundle;

import androidx.lifecycle.LifecycleOwner;

import kotlinx.coroutines.Job;
import app.util.MiscUtils;
import videosummary.VideoSummaryVideoViewModel;
import com.teltavio.lollipop.melvavex.BabyRemoveFragment;
import com.teltavio.lollipop.cameraview.CameraActivity;
import com.teltavio.lollipop.ui.fragment.obvetia.ObveTiaFragment;
import com.teltavio.lollipop.ui.fragment.common.BabyRemovalFragment;
import com.teltavio.lollipop.ui.fragment.familycompanion.DiarySubscriptionFragment;
import com.teltavio.lollipop.ui.fragment.familycompanion.MemberSelectionFragment;
import com.teltavio.lollipop.videosummary.VideoSummaryVideoFragment;
import app.repository.CameraPreferences;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.reflect.KProperty;
import dialog.DropOutDialogFragment;

public final class MultiActionClickListener implements DialogInterface.OnClickListener {
   /**
    * Selects the branch; values from 7 upward all take the default branch.
    */
   public final int action;
   /**
    * Cast in each branch to the type that branch expects, or to a Function0 for action 5.
    */
   public final Object owner;

   public MultiActionClickListener(Object owner, int action) {
      this.action = action;
      this.owner = owner;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which) {
      String shareUid = null;
      switch(this.action) {
      case 0:
         BabyRemoveFragment fragment0 = (BabyRemoveFragment)this.owner;
         Intrinsics.checkNotNullParameter(fragment0, "this$0");
         // The loading flag brackets the call that starts the removal coroutine.
         fragment0.setLoading(true);
         LifecycleOwner owner0 = fragment0.getViewLifecycleOwner();
         Intrinsics.checkNotNullExpressionValue(owner0, "viewLifecycleOwner");
         // The coroutine runs in the view lifecycle's scope, so it is tied to the fragment's view
         // rather than to the fragment itself.
         MiscUtils.startCoroutineWithDefaults(MiscUtils.getLifecycleScope(owner0), null, null, (scope, cont) -> RemoveBabyActionKt.removeBabyAction(fragment0, cont), 3);
         fragment0.setLoading(false);
         break;
      case 1:
         CameraActivity activity0 = (CameraActivity)this.owner;
         Intrinsics.checkNotNullParameter(activity0, "this$0");
         CameraPreferences pref = activity0.getViewModel().getPreferences();
         // The value stored is epoch milliseconds, so it can later be compared with another
         // currentTimeMillis reading.
         long time0 = System.currentTimeMillis();
         SharedPreferences.Editor editor0 = pref.getSp().edit();
         Intrinsics.checkNotNullExpressionValue(editor0, "editor");
         editor0.putLong("billing_issue_notify_time", time0);
         // apply commits in the background; readers of the same preferences see the new value at
         // once.
         editor0.apply();
         dialog.dismiss();
         break;
      case 2:
         DropOutDialogFragment fragment1 = (DropOutDialogFragment)this.owner;
         Intrinsics.checkNotNullParameter(fragment1, "this$0");
         BaseBundle args = fragment1.getArguments();
         if (args != null) {
            // shareUid stays null when the fragment has no arguments or no arg_share_user_uid
            // entry.
            shareUid = args.getString("arg_share_user_uid");
         }

         // A null uid throws a NullPointerException here, before any listener is reached.
         Intrinsics.checkNotNull(shareUid);
         DropOutDialogFragment.DropOutListener listener = fragment1.getListener();
         // With no listener set the uid is read but nobody is notified.
         if (listener != null) {
            listener.onDropOutConfirmed(shareUid);
         }
         break;
      case 3:
         ObveTiaFragment fragment2 = (ObveTiaFragment)this.owner;
         Intrinsics.checkNotNullParameter(fragment2, "this$0");
         fragment2.requireActivity().finish();
         break;
      case 4:
         BabyRemovalFragment fragment3 = (BabyRemovalFragment)this.owner;
         Intrinsics.checkNotNullParameter(fragment3, "this$0");
         fragment3.finishWithResult(true, false);
         break;
      case 5:
         // Action 5 needs a Function0 as owner; it runs before the dialog is dismissed.
         Function0 tmp0 = (Function0)this.owner;
         Intrinsics.checkNotNullParameter(tmp0, "$lambda");
         tmp0.invoke();
         dialog.dismiss();
         break;
      case 6:
         MemberSelectionFragment fragment4 = (MemberSelectionFragment)this.owner;
         Intrinsics.checkNotNullParameter(fragment4, "this$0");
         fragment4.dismissBottomSheet();
         break;
      default:
         // Every action not matched above lands here and expects a VideoSummaryVideoFragment as
         // owner.
         VideoSummaryVideoFragment tmp = (VideoSummaryVideoFragment)this.owner;
         Intrinsics.checkNotNullParameter(tmp, "this$0");
         VideoSummaryVideoViewModel tmp2 = tmp.getViewModel();
         Job shareJob = tmp2.getViewModelJob();
         // With no job only the share state is cleared; with one, it is cancelled first.
         if (shareJob != null) {
            shareJob.cancel(null);
         }

         tmp2.clearShareState();
      }

   }
}
