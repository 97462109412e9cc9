/*
 * One handler object serving four callback interfaces, with first and second cast to whatever the
 * invoked callback expects. apply reads a batch of stored events from a SQLite database, tops it
 * up from other priorities and attaches rows from the event_metadata table. onRefresh hands a page
 * holder and binding to a refresh continuation, and onMenuItemClick drives the sleep list toolbar.
 * then either conditionally chains a follow-up task or removes a key under a lock. Only then
 * consults mode, so each instance must be built with the objects matching the callback it is
 * registered for.
 */
package app.veltenia;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.text.format.DateFormat;
import android.view.MenuItem;
import android.view.View;
import android.widget.NumberPicker;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.telrenia.PelvoFenPageViewHolder;
import app.telrenia.PelvoFenRefreshContinuation;
import app.settings.list.ClickHandler;
import com.teltavio.lollipop.R;
import com.teltavio.lollipop.veltenia.SleepListFragment;
import com.google.android.gms.common.util.PlatformVersion;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.google.android.material.appbar.MaterialToolbar;

import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Set;

import com.teltavio.lollipop.databinding.StoryHighlightPageBinding;

import kotlin.jvm.internal.Intrinsics;
import androidx.navigation.fragment.NavHostFragment;

public final class VelteNiaCallbackHandler
  implements Toolbar.OnMenuItemClickListener, SwipeRefreshLayout.OnRefreshListener, q8.t_2.a_2, Continuation
{
  /**
   * Read only by then: 3 picks the conditional chaining branch, and anything else picks the key
   * removal.
   */
  public final int mode;
  public final Object first;
  public final Object second;
  
  public VelteNiaCallbackHandler(Object first, Object second, int mode)
  {
    this.mode = mode;
    this.first = first;
    this.second = second;
  }
  
  @Override
  public final Object apply(Object input)
  {
    q8.t_2 store = (q8.t_2)first;
    j8.q_2 transportContext = (j8.q_2)second;
    SQLiteDatabase database = (SQLiteDatabase)input;
    // The first query uses the context as given and the full limit from store.q.c(). The loop
    // below skips the priority equal to transportContext.d().
    List<q8.i_2> events = store.j(database, transportContext, store.q.c());
    g8.d_2[] priorities = g8.d_2.values();
    int i = 0;
    // Fill the remaining batch with events of the other priorities
    for (g8.d_2 priority : priorities)
    {
      if (priority != transportContext.d())
      {
        // Example: with a limit of 10 and 4 events already loaded, the next priority may add at
        // most 6. Once the list reaches 10 the loop stops, so priorities later in declaration
        // order are never queried.
        int remaining = store.q.c() - events.size();
        if (remaining <= 0) {
          break;
        }
        events.addAll(store.j(database, transportContext.e(priority), remaining));
      }
    }
    HashMap<Long, Set<q8.t_2.b_2>> metadata = new HashMap<>();
    // Builds one comma-separated IN list of every loaded event's b() value, with no trailing
    // comma, so all metadata comes back in a single query.
    StringBuilder selection = new StringBuilder("event_id IN (");
    while (i < events.size())
    {
      selection.append(events.get(i).b());
      if (i < events.size() - 1) {
        selection.append(',');
      }
      i++;
    }
    selection.append(')');
    // The query result is handed to q8.t_2.v together with an o0.b_2 holding the metadata map. The
    // loop below reads only that map, so events without entries keep their original form.
    q8.t_2.v(database.query("event_metadata", new String[] { "event_id", "name", "value" }, selection.toString(), null, null, null, null), new o0.b_2(metadata, 14));
    // Attach the loaded metadata to each event that has any
    ListIterator<q8.i_2> iterator = events.listIterator();
    while (iterator.hasNext())
    {
      q8.i_2 event = iterator.next();
      if (!metadata.containsKey(event.b())) {
        continue;
      }
      j8.m_2.a_2 builder = event.a().j();
      for (q8.t_2.b_2 entry : metadata.get(event.b())) {
        builder.b(entry.a, entry.b);
      }
      // Events are replaced in place through the iterator. Each replacement keeps b() and c() and
      // swaps in a rebuilt value carrying each entry's a and b.
      iterator.set(new q8.b_2(event.b(), event.c(), builder.c()));
    }
    return events;
  }
  
  @Override
  public final void onRefresh()
  {
    PelvoFenPageViewHolder holder = (PelvoFenPageViewHolder)first;
    StoryHighlightPageBinding binding = (StoryHighlightPageBinding)second;
    // Only schedules the work through aj.d0_2.i0 with the holder's scope; the refresh itself is
    // carried by PelvoFenRefreshContinuation.
    aj.d0_2.i0(holder.scope, gj.j_2.a, null, new PelvoFenRefreshContinuation(holder, binding, null), 2);
  }
  
  @Override
  public final boolean onMenuItemClick(MenuItem item)
  {
    View toolbar = (MaterialToolbar)first;
    SleepListFragment listFragment = (SleepListFragment)second;
    Intrinsics.checkNotNullParameter(listFragment, "this$0");
    int itemId = item.getItemId();
    if (itemId != R.id.tool_version)
    {
      if (itemId != R.id.widget)
      {
        if (itemId != R.id.widget_guide) {
          // Returning false leaves unknown menu items unhandled, while the three handled ids
          // return true.
          return false;
        }
        listFragment.openInstallationGuide();
      }
      else
      {
        String[] hours;
        if (!DateFormat.is24HourFormat(toolbar.getContext())) {
          // The picker index equals the hour of day in both label sets, so index 13 shows as 1 pm
          // or as 13.
          hours = new String[] { "0 am", "1 am", "2 am", "3 am", "4 am", "5 am", "6 am", "7 am", "8 am", "9 am", "10 am", "11 am", "12 pm", "1 pm", "2 pm", "3 pm", "4 pm", "5 pm", "6 pm", "7 pm", "8 pm", "9 pm", "10 pm", "11 pm" };
        } else {
          hours = new String[] { "0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12", "13", "14", "15", "16", "17", "18", "19", "20", "21", "22", "23" };
        }
        NumberPicker picker = new NumberPicker(toolbar.getContext());
        picker.setMinValue(0);
        picker.setMaxValue(hours.length - 1);
        picker.setDisplayedValues(hours);
        Long dayStart = listFragment.getViewModel().dayStartTime.d();
        // Defaults to 8 hours when no value is set
        picker.setValue((int)((dayStart == null ? 28800000L : dayStart) / 3600000L));
        // OK is handled by a ClickHandler holding the toolbar and the picker. Cancel has no
        // listener and only closes the dialog.
        new AlertDialog.Builder(toolbar.getContext(), 2132082688).setTitle(listFragment.getString(2132018657)).setPositiveButton(2132017772, new ClickHandler(toolbar, picker, 1)).setNegativeButton(2132017767, null).setView(picker).show();
      }
    }
    else
    {
      NavHostFragment.findNavController(listFragment).navigate(2131361930, null, null);
    }
    return true;
  }
  
  @Override
  public final Object then(Task task)
  {
    switch (mode)
    {
    case 3: 
    {
      Context context = (Context)first;
      Intent intent = (Intent)second;
      // Follow-up work starts only on Android O or newer and when the task's Integer result equals
      // 402. In every other case the original task is returned unchanged.
      return PlatformVersion.isAtLeastO() && ((Integer)task.getResult()).intValue() == 402 ? td.h_2.a(context, intent).continueWith(h.b_2.q, q8.r_2.D) : task;
    }
    default: 
    {
      td.u_2 deduplicator = (td.u_2)first;
      String key = (String)second;
      // The removal runs while holding the object's monitor. The task passes through unchanged, so
      // anything chained on it sees the original result.
      synchronized (deduplicator)
      {
        deduplicator.b.remove(key);
        return task;
      }
    }
    }
  }
}
