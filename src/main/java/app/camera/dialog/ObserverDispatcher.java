/*
 * Routes observed values to one of several screens through a single Observer, casting both the
 * target and the emitted value according to kind. Depending on kind, it starts the app-update
 * result flow or keeps a selection action mode's title and lifetime in step with the selected
 * list. It can also swap connection-status views, drive a swipe-refresh spinner, ask a view model
 * to rebuild its items, refresh two widget rows, or show a formatted time. Each emitted value must
 * have the type its branch casts to, or onChanged throws a ClassCastException.
 */
package app.camera.dialog;

import android.widget.ScrollView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.Observer;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.teltavio.lollipop.MainActivity;
import com.teltavio.lollipop.R;
import com.teltavio.lollipop.cameraview.TimelineFragment;
import com.teltavio.lollipop.veltenia.SleepVideoFragment;
import com.google.android.gms.tasks.Task;

import androidx.appcompat.view.ActionMode;
import app.melvavex.MelvaVexFragment;
import com.teltavio.lollipop.databinding.SleepVideoBinding;
import camerasettings.CameraSettingFragment;
import app.cameraview.CameraViewModel;
import app.cameraview.WidgetFragment;

import java.text.DateFormat;
import java.util.ArrayList;

/**
 * A single Observer shared by several screens. kind picks the handler, and target must match the
 * cast for that kind: 0 MainActivity, 1 MelvaVexFragment, 2 CameraSettingFragment, 3
 * TimelineFragment, 4 CameraViewModel, 5 WidgetFragment, and any other value SleepVideoFragment.
 */
public final class ObserverDispatcher implements Observer {
  public final int kind;
  public final Object target;

  @Override
  public final void onChanged(Object value) {

    switch (kind) {
      case 0: {
        MainActivity target = (MainActivity)this.target;
        Integer errorCode = (Integer)value;
        if (errorCode != null) {
          int errorCodeValue = errorCode.intValue();
          // Code 0 also registers the install listener. Every non-null code is passed to the handler once
          // the update info arrives.
          if (errorCodeValue == 0) {
            target.getAppUpdateManager().registerListener(target);
          }

          // The update info is fetched asynchronously. AppUpdateResultHandler receives the code
          // and the activity and runs through DispatchListener only if the task succeeds, so a
          // failed lookup triggers nothing.
          Task updateInfoTask = target.getAppUpdateManager().getAppUpdateInfo();
          final AppUpdateResultHandler resultHandler = new AppUpdateResultHandler(errorCodeValue, target);
          updateInfoTask.addOnSuccessListener((new DispatchListener(resultHandler, 0)));
        }

        return;
      }
      case 1: {
        MelvaVexFragment target = (MelvaVexFragment)this.target;
        ArrayList selectedList = (ArrayList)value;
        if (selectedList != null) {
          selectedList.size();
        }

        if (selectedList != null) {
          ActionMode actionMode = target.getActionMode();
          if (actionMode != null) {
            // The title shows the selection count; for example, a list of 3 items sets the title
            // to 3.
            actionMode.setTitle(String.valueOf(selectedList.size()));
          }

          // The action menu is shown for every non-null list, and an empty list then finishes the
          // action mode.
          target.setActionMenuVisible(true);
          if (selectedList.size() == 0) {
            ActionMode currentActionMode = target.getActionMode();
            if (currentActionMode != null) {
              currentActionMode.finish();
            }
          }
        }

        return;
      }
      case 2: {
        CameraSettingFragment target = (CameraSettingFragment)this.target;
        Boolean isConnected = (Boolean)value;
        // Any non-null value, true or false, hides the connection-status container (8 is
        // View.GONE) and shows the settings scroll view (0 is View.VISIBLE). A null value leaves
        // both unchanged.
        if (isConnected != null) {
          ((ConstraintLayout)target.findCachedView(R.id.connect_status_container)).setVisibility(8);
          ((ScrollView)target.findCachedView(R.id.scrollView)).setVisibility(0);
        }

        return;
      }
      case 3: {
        TimelineFragment target = (TimelineFragment)this.target;
        // The value is unboxed, so it must be non-null; true shows the refresh spinner and false
        // hides it.
        Boolean show = (Boolean)value;
        ((SwipeRefreshLayout)target.findCachedView(R.id.layout_swipe_refresh)).setRefreshing(show.booleanValue());
        return;
      }
      case 4: {
        CameraViewModel target = (CameraViewModel)this.target;
        // The emitted value is ignored; any change just triggers a rebuild of the view model's
        // items.
        target.composeItems();
        return;
      }
      case 5: {
        WidgetFragment target = (WidgetFragment)this.target;
        // Looks up widget kinds 0 and 3 separately and redraws each one found. A negative position
        // means that widget is absent, and it is skipped.
        int position = target.findWidgetPosition(0);
        if (position > -1) {
          target.getAdapter().notifyItemChanged(position);
        }

        position = target.findWidgetPosition(3);
        if (position > -1) {
          target.getAdapter().notifyItemChanged(position);
        }

        return;
      }
      default: {
        SleepVideoFragment target = (SleepVideoFragment)this.target;
        // DateFormat.format reads the Long as milliseconds since the epoch and prints it in the
        // default locale's time style, so the value must be a non-null Long.
        Long time = (Long)value;
        SleepVideoBinding binding = target.binding;
        binding.timeText.setText(DateFormat.getTimeInstance().format(time));
      }
    }
  }

  public ObserverDispatcher(Object target, int kind) {
    this.kind = kind;
    this.target = target;
  }
}
