/*
 * Click handler for the sleep list screen, with its behavior picked by type. Type 0 steps the view
 * model's todayStart forward by a week, and any other type opens the installation guide on the
 * fragment.
 */
package app.veltenia;

import android.view.View;

import com.teltavio.lollipop.veltenia.SleepListFragment;

import kotlin.jvm.internal.Intrinsics;

public final class SleepListClickListener
  implements View.OnClickListener
{
  /**
   * Fixed at construction. Only 0 has its own branch, and every other value takes the default
   * branch.
   */
  public final int type;
  public final SleepListFragment fragment;
  
  public SleepListClickListener(SleepListFragment fragment, int type)
  {
    this.type = type;
    this.fragment = fragment;
  }
  
  @Override
  public final void onClick(View view)
  {
    switch (type)
    {
    case 0: 
    {
      SleepListFragment listFragment = fragment;
      Intrinsics.checkNotNullParameter(listFragment, "this$0");
      VelteNiaViewModel viewModel = listFragment.getViewModel();
      Long start = viewModel.getTodayStart().getValue();
      // Move forward one week, never past the latest allowed start
      if (start != null && start < viewModel.getInitialTime()) {
        // Example: with initialTime T and a start of T minus 3 days, start plus 7 days passes T,
        // so T is stored. A null start, or one already at T, leaves the value unchanged.
        viewModel.getTodayStart().setValue(Math.min(start.longValue() + 604800000L, viewModel.getInitialTime()));
      }
      return;
    }
    default: 
    {
      SleepListFragment listFragment = fragment;
      Intrinsics.checkNotNullParameter(listFragment, "this$0");
      listFragment.openInstallationGuide();
      return;
    }
    }
  }
}
