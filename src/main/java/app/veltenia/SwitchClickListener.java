/*
 * Opens one of two choice dialogs depending on type. Type 0 inflates a dialog with four state
 * radio buttons, checks the one whose label equals the frontend form of the state in the shared
 * ref, and attaches a StateRadioListener that writes later choices back to that ref and the
 * setting item. The other branch shows a single-choice gender dialog for a MideNixFragment,
 * preselecting the fragment's current gender index. In that dialog OK goes to a
 * DialogConfirmListener and the negative button to a shared dismiss listener.
 */
package app.veltenia;

import android.content.Context;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.teltavio.lollipop.R;
import com.teltavio.lollipop.data.VelteNia;
import com.teltavio.lollipop.veltenia.SleepEditDataDialogFragment;
import com.teltavio.lollipop.ui.fragment.common.MideNixFragment;
import com.teltavio.lollipop.widget.SettingItemNormalView;

import camerasettings.DialogConfirmListener;
import camerasetup.DialogClickHandler;
import app.melvavex.DismissDialogClickListener;
import com.teltavio.lollipop.databinding.BabyProfileBinding;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

/**
 * Runs one of two click actions chosen by type. With type 0, target must be a
 * SettingItemNormalView, fragment a SleepEditDataDialogFragment and argument a Ref.ObjectRef
 * holding a String. With any other type, target must be a BabyProfileBinding, fragment a
 * MideNixFragment and argument a String[]. A mismatch throws ClassCastException on click.
 */
public final class SwitchClickListener
  implements View.OnClickListener
{
  /**
   * Selects the branch in onClick and so decides how target, fragment and argument are cast.
   */
  public final int type;
  public final Object target;
  public final Fragment fragment;
  public final Object argument;
  
  public SwitchClickListener(Object target, Fragment fragment, Object argument, int type)
  {
    this.type = type;
    this.target = target;
    this.fragment = fragment;
    this.argument = argument;
  }
  
  @Override
  public final void onClick(View view)
  {
    switch (type)
    {
    default: 
    {
      com.teltavio.lollipop.databinding.FragmentBabyProfileBinding binding = (com.teltavio.lollipop.databinding.FragmentBabyProfileBinding)target;
      MideNixFragment profileFragment = (MideNixFragment)fragment;
      String[] genderStrings = (String[])argument;
      Intrinsics.checkNotNullParameter(binding, "$this_initButton");
      Intrinsics.checkNotNullParameter(profileFragment, "this$0");
      Intrinsics.checkNotNullParameter(genderStrings, "$genderStrings");
      MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(profileFragment.requireContext(), 0);
      // The preselected row is getGender().getUiIndex(). Row taps go to a DialogClickHandler built
      // with 4, while OK goes to a DialogConfirmListener built with 3 that holds the binding.
      builder.setSingleChoiceItems((CharSequence[])genderStrings, profileFragment.getGender().getUiIndex(), new DialogClickHandler(profileFragment, 4));
      builder.setTitle(profileFragment.getString(R.string.switch_click_listener_positive)).setPositiveButton(R.string.button_ok, new DialogConfirmListener(binding, profileFragment, 3)).setNegativeButton(R.string.snooze_dialog_fragment_negative, DismissDialogClickListener.dismissMideNix).create().show();
      return;
    }
    case 0: 
    {
      SettingItemNormalView stateItem = (SettingItemNormalView)target;
      Fragment dialogFragment = (SleepEditDataDialogFragment)fragment;
      Ref.ObjectRef modifiedState = (Ref.ObjectRef)argument;
      Intrinsics.checkNotNullParameter(dialogFragment, "this$0");
      Intrinsics.checkNotNullParameter(modifiedState, "$modifiedState");
      AlertDialog.Builder builder = new AlertDialog.Builder(stateItem.getContext());
      // The view is inflated with a null parent, so the layout root's own layout_ attributes are
      // dropped.
      View content = dialogFragment.getLayoutInflater().inflate(R.layout.switch_click_listener, null);
      VelteNia.Companion companion = VelteNia.Companion;
      Context context = content.getContext();
      Intrinsics.checkNotNullExpressionValue(context, "context");
      // The stored backend string is turned into a display label, which is then compared with each
      // button's text.
      String state = companion.convertToFrontendState(context, (String)modifiedState.element);
      // Pre-select the radio button whose label matches the current state
      ((RadioButton)content.findViewById(R.id.button_away)).setChecked(Intrinsics.areEqual(((RadioButton)content.findViewById(R.id.button_away)).getText(), state));
      ((RadioButton)content.findViewById(R.id.button_awake)).setChecked(Intrinsics.areEqual(((RadioButton)content.findViewById(R.id.button_awake)).getText(), state));
      ((RadioButton)content.findViewById(R.id.button_asleep)).setChecked(Intrinsics.areEqual(((RadioButton)content.findViewById(R.id.button_asleep)).getText(), state));
      ((RadioButton)content.findViewById(R.id.button_asleep_away_from_crib)).setChecked(Intrinsics.areEqual(((RadioButton)content.findViewById(R.id.button_asleep_away_from_crib)).getText(), state));
      ((RadioGroup)content.findViewById(R.id.group_states)).setOnCheckedChangeListener(new StateRadioListener(content, modifiedState, stateItem));
      // If no label equals the state, all four buttons stay unchecked. The listener is attached
      // after the preselection, so those setChecked calls do not write back to the ref.
      builder.setTitle(R.string.switch_click_listener_title);
      builder.setView(content);
      builder.create();
      // No confirm button is set, so a selection takes effect through StateRadioListener as soon
      // as it is checked.
      builder.show();
      return;
    }
    }
  }
}
