/*
 * Handles two events for one MelvaVexFragment: a Boolean activity result and a swipe-to-refresh
 * gesture. A true result calls the fragment's saveGalleries, and a false one shows a snackbar
 * whose action button goes to a ViewClickDispatcher built with the fragment and code 1. A refresh
 * asks the fragment's view model to reload the baby, but only while a baby is selected.
 */
package app.melvavex;

import android.view.View;

import androidx.activity.result.ActivityResultCallback;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.teltavio.lollipop.data.Baby;
import com.google.android.material.snackbar.Snackbar;
import app.listeners.ViewClickDispatcher;
import kotlin.jvm.internal.Intrinsics;
import com.teltavio.lollipop.R;

public final class BabyListRefreshListener implements ActivityResultCallback<Boolean>, SwipeRefreshLayout.OnRefreshListener {
   public final MelvaVexFragment owner;

   public BabyListRefreshListener(MelvaVexFragment owner) {
      this.owner = owner;
   }

   @Override
   public final void onActivityResult(Boolean result) {
      MelvaVexFragment fragment = this.owner;
      Boolean granted = (Boolean)result;
      Intrinsics.checkNotNullParameter(fragment, "this$0");
      Intrinsics.checkNotNullExpressionValue(granted, "isGranted");
      if (granted.booleanValue()) {
         fragment.saveGalleries();
      } else {
         // getView is null once the fragment has no view, and then the snackbar is skipped so the
         // denial passes without notice.
         View root = fragment.getView();
         if (root != null) {
            // Duration 0 is Snackbar.LENGTH_LONG.
            Snackbar snack = Snackbar.make(root, R.string.baby_list_refresh_listener_snackbar, 0);
            snack.setAction(fragment.getString(R.string.baby_list_refresh_listener_text), new ViewClickDispatcher(fragment, 1));
            snack.show();
         }
      }

   }

   @Override
   public final void onRefresh() {
      MelvaVexFragment fragment = this.owner;
      Intrinsics.checkNotNullParameter(fragment, "this$0");
      // With no selected baby a refresh triggers nothing in the view model.
      if ((Baby)fragment.getViewModel().selectedBaby.getValue() != null) {
         fragment.getViewModel().refreshBaby();
      }

   }
}
