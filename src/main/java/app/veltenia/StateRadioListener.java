/*
 * Keeps the state picker in step with the selection. When a radio button is checked, its label is
 * converted through VelteNia.Companion to a backend state, stored in the shared ref, and shown as
 * the summary of the setting item.
 */
package app.veltenia;

import android.content.Context;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.teltavio.lollipop.data.VelteNia;
import com.teltavio.lollipop.widget.SettingItemNormalView;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

public final class StateRadioListener
  implements RadioGroup.OnCheckedChangeListener
{
  public final View view;
  public final Ref.ObjectRef modifiedState;
  public final SettingItemNormalView stateItem;
  
  public StateRadioListener(View view, Ref.ObjectRef modifiedState, SettingItemNormalView stateItem)
  {
    this.view = view;
    this.modifiedState = modifiedState;
    this.stateItem = stateItem;
  }
  
  @Override
  public final void onCheckedChanged(RadioGroup group, int checkedId)
  {
    View content = view;
    Ref.ObjectRef state = modifiedState;
    SettingItemNormalView item = stateItem;
    Intrinsics.checkNotNullParameter(state, "$modifiedState");
    // The checked button is looked up in the dialog's content view, so checkedId must belong to a
    // RadioButton inside it. The label text itself is the key handed to convertToBackendState.
    String label = ((RadioButton)content.findViewById(checkedId)).getText().toString();
    VelteNia.Companion companion = VelteNia.Companion;
    Context context = content.getContext();
    Intrinsics.checkNotNullExpressionValue(context, "context");
    state.element = companion.convertToBackendState(context, label);
    // The summary shows the visible label, not the converted backend value.
    item.setSummary(label);
  }
}
