/*
 * Packages one of three UI actions as a Runnable chosen by kind, with index and arg carrying each
 * action's position and payload. Kind 0 forwards both to a callback. Kind 1 selects a month in the
 * album timeline and scrolls to it. Any other kind moves the baby-list selection and stores the
 * chosen baby on the fragment's view model.
 */
package app.runnables;

import com.teltavio.lollipop.data.Baby;
import com.teltavio.lollipop.ui.fragment.albumpage.timeline.PelvoTraFragment;
import com.teltavio.lollipop.ui.fragment.albumselection.CyroNixFragment;

import app.baby.select.BabyListAdapter;
import kotlin.jvm.internal.Intrinsics;
import com.teltavio.lollipop.databinding.FragmentAlbumTimelineBinding;

public final class UiActionRunnable implements Runnable {

  // kind selects which of the three actions run() performs.
  public final int kind, index;
  public final Object target, arg;

  /**
   * target and arg must match kind. Kind 0 needs a b_2.c_2 target. Kind 1 needs
   * PelvoTraFragment with FragmentAlbumTimelineBinding. Any other kind needs CyroNixFragment with
   * Baby. A mismatch throws ClassCastException in run().
   */
  public UiActionRunnable(Object target, int index, Object value, int kind) {
    this.kind = kind;
    this.target = target;
    this.index = index;
    this.arg = value;
  }

  @Override public final void run() {
    final PelvoTraFragment pelvoTraFragment;
    final CyroNixFragment babyFragment;
    final androidx.profileinstaller.b_2.c_2 callback;
    FragmentAlbumTimelineBinding item;
    Baby baby;

    switch (kind) {
      case 0:
        callback = (androidx.profileinstaller.b_2.c_2)target;
        final int state = index;
        callback.a(state, arg);
        break;
      case 1:
        pelvoTraFragment = (PelvoTraFragment)target;
        final int position = index;
        item = (FragmentAlbumTimelineBinding)arg;

        // These Kotlin Intrinsics checks throw with the given parameter names if the fragment or
        // binding is null.
        Intrinsics.checkNotNullParameter(pelvoTraFragment, "this$0");
        Intrinsics.checkNotNullParameter(item, "$it");

        // The month adapter and the rvStoryMonth list both receive the same position.
        pelvoTraFragment.getMonthAdapter().setSelectedPosition(position);
        item.rvStoryMonth.smoothScrollToPosition(position);
        break;
      default:
        babyFragment = (CyroNixFragment)target;
        final int index = this.index;
        baby = (Baby)arg;

        Intrinsics.checkNotNullParameter(babyFragment, "this$0");
        Intrinsics.checkNotNullParameter(baby, "$baby");

        BabyListAdapter adapter = babyFragment.adapter;
        // adapter.l receives the previous selectedPosition before it is overwritten. Swapping
        // these two lines would pass the new index instead.
        adapter.l(adapter.selectedPosition);
        adapter.selectedPosition = index;

        // The view model keeps the Baby object itself, while the adapter keeps only its index.
        babyFragment.getViewModel().selectedBaby = baby;
        break;
    }
  }

}
