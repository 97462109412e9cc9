/*
 * Handles the save button of the sleep edit dialog. It checks the dialog fragment's start and end
 * calendars, and when they form an ordered past range it builds a VelteNiaEditItem from them, the
 * state held in the shared ref and the notes text. It stores that item on the fragment and sends
 * it to the view model's modifyAction together with a DismissAction for the fragment. Otherwise it
 * shows a Snackbar and changes nothing.
 */
package app.veltenia;

import android.content.Context;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.teltavio.lollipop.R;
import com.teltavio.lollipop.veltenia.SleepEditDataDialogFragment;
import com.google.android.material.snackbar.Snackbar;

import java.util.Calendar;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

public final class SleepEditSaveListener
  implements View.OnClickListener
{
  public final SleepEditDataDialogFragment fragment;
  public final View contentView;
  /**
   * Mutable holder of the selected backend state string. StateRadioListener writes into the ref it
   * is given, so this listener sees that choice only when both were built with the same instance.
   */
  public final Ref.ObjectRef modifiedState;
  
  public SleepEditSaveListener(SleepEditDataDialogFragment fragment, View contentView, Ref.ObjectRef modifiedState)
  {
    this.fragment = fragment;
    this.contentView = contentView;
    this.modifiedState = modifiedState;
  }
  
  @Override
  public final void onClick(View view)
  {
    SleepEditDataDialogFragment dialogFragment = fragment;
    View content = contentView;
    Ref.ObjectRef state = modifiedState;
    Intrinsics.checkNotNullParameter(dialogFragment, "this$0");
    Intrinsics.checkNotNullParameter(content, "$this_apply");
    Intrinsics.checkNotNullParameter(state, "$modifiedState");
    // Each calendar is a lateinit-style property. A null here raises
    // UninitializedPropertyAccessException, so the fragment must set both before the button can be
    // pressed.
    Calendar startCalendar = dialogFragment.startTimeCalendar;
    if (startCalendar == null)
    {
      Intrinsics.throwUninitializedPropertyAccessException("startTimeCalendar");
      throw null;
    }
    long startMillis = startCalendar.getTimeInMillis();
    Calendar endCalendar = dialogFragment.endTimeCalendar;
    if (endCalendar == null)
    {
      Intrinsics.throwUninitializedPropertyAccessException("endTimeCalendar");
      throw null;
    }
    // Only save when the range is ordered and does not end in the future
    if (startMillis <= endCalendar.getTimeInMillis())
    {
      Calendar checkedEnd = dialogFragment.endTimeCalendar;
      if (checkedEnd == null)
      {
        Intrinsics.throwUninitializedPropertyAccessException("endTimeCalendar");
        throw null;
      }
      // Example: a start of 22:00 and an end of 06:30 the next morning, both already past, pass
      // both checks, and equal start and end also pass. An end one minute from now fails and shows
      // the Snackbar.
      if (checkedEnd.getTimeInMillis() <= System.currentTimeMillis())
      {
        String newState = (String)state.element;
        Calendar start = dialogFragment.startTimeCalendar;
        if (start == null)
        {
          Intrinsics.throwUninitializedPropertyAccessException("startTimeCalendar");
          throw null;
        }
        long startTime = start.getTimeInMillis();
        Calendar end = dialogFragment.endTimeCalendar;
        if (end == null)
        {
          Intrinsics.throwUninitializedPropertyAccessException("endTimeCalendar");
          throw null;
        }
        long endTime = end.getTimeInMillis();
        Editable text = ((EditText)content.findViewById(R.id.notes_content)).getText();
        // Notes become null rather than an empty string when the field has no Editable.
        String notes = text != null ? text.toString() : null;
        // The item is stored on the fragment first, because the rounding calls below read the
        // times back from it.
        dialogFragment.editor = new VelteNiaEditItem(newState, startTime, endTime, notes);
        VelteNiaViewModel viewModel = dialogFragment.getViewModel();
        String cameraId = dialogFragment.getViewModel().getCameraId();
        VelteNiaEditItem item = dialogFragment.editor;
        if (item == null)
        {
          Intrinsics.throwUninitializedPropertyAccessException("editItem");
          throw null;
        }
        // Only the values sent to modifyAction pass through roundToFiveMinutes. The stored item
        // keeps the unrounded times, so it may differ from what is saved; state and notes go out
        // exactly as stored.
        long roundedStart = dialogFragment.roundToFiveMinutes(item.startTime);
        VelteNiaEditItem itemForEnd = dialogFragment.editor;
        if (itemForEnd == null)
        {
          Intrinsics.throwUninitializedPropertyAccessException("editItem");
          throw null;
        }
        long roundedEnd = dialogFragment.roundToFiveMinutes(itemForEnd.endTime);
        VelteNiaEditItem savedItem = dialogFragment.editor;
        if (savedItem == null)
        {
          Intrinsics.throwUninitializedPropertyAccessException("editItem");
          throw null;
        }
        // The listener returns here without dismissing anything itself, so closing the dialog
        // depends on how modifyAction uses the DismissAction.
        viewModel.modifyAction(cameraId, roundedStart, roundedEnd, savedItem.state, savedItem.notes, new SleepEditDataDialogFragment.DismissAction(dialogFragment));
        return;
      }
    }
    Context context = content.getContext();
    if (context != null) {
      // Both failed checks land here. The duration argument 0 is Snackbar.LENGTH_LONG.
      Snackbar.make((ConstraintLayout)content.findViewById(R.id.layout_edit_data), context.getString(R.string.sleep_edit_save_listener_snackbar), 0).show();
    }
  }
}
