/*
 * Handles a dialog confirm click in one of four ways chosen by kind, with source and target cast
 * to that kind's types. Kind 0 reads the typed location and saves it through a coroutine in the
 * camera settings view model. Kind 1 hands the typed text and the dialog's tag to a listener, and
 * kind 2 deletes one event. Any other kind refreshes the gender label and the save button on a
 * profile form.
 */
package camerasettings;

import android.content.DialogInterface;
import android.os.BaseBundle;
import android.widget.EditText;

import com.teltavio.lollipop.camerasettings.CameraSettingActivity;
import com.teltavio.lollipop.data.Event;
import com.teltavio.lollipop.inbox.EventListFragment;
import com.teltavio.lollipop.ui.fragment.common.MideNixFragment;
import com.teltavio.lollipop.widget.SettingItemDialogButton;

import com.teltavio.lollipop.databinding.BabyProfileBinding;

import dialog.MsgWithEditTextDialogFragment;

import kotlin.jvm.internal.Intrinsics;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import androidx.lifecycle.ViewModelKt;

import kotlin.reflect.KProperty;

import java.util.Objects;
import java.util.Collections;

public final class DialogConfirmListener implements DialogInterface.OnClickListener {
    /**
     * Kinds 0 to 2 have their own cases; every other value runs the profile branch.
     */
    public final int kind;
    /**
     * CameraSettingActivity, MsgWithEditTextDialogFragment, EventListFragment or the profile
     * binding, depending on kind.
     */
    public final Object source;
    /**
     * An EditText for kinds 0 and 1, an Event for kind 2, and a MideNixFragment otherwise.
     */
    public final Object target;

    public DialogConfirmListener(Object source, Object target, int kind) {
        this.kind = kind;
        this.source = source;
        this.target = target;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (kind) {
            case 0:
                CameraSettingActivity activity = (CameraSettingActivity) source;
                EditText editText = (EditText) target;
                CameraSettingActivity.CameraSettingLauncher launcher = CameraSettingActivity.CameraSettingLauncher;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                Intrinsics.checkNotNullParameter(editText, "$editText");
                final CameraSettingViewModel cameraSettingViewModel = activity.getViewModel();
                // The text is read at click time. An empty field is sent as an empty string, not
                // skipped.
                final String receivedString = editText.getText().toString();
                Objects.requireNonNull(cameraSettingViewModel);
                Intrinsics.checkNotNullParameter(receivedString, "location");
                // setLocation runs in the view model scope, so the save is not tied to the
                // dialog's lifetime.
                BuildersKt.launch(ViewModelKt.getViewModelScope(cameraSettingViewModel), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT,
                        (scope, cont) -> SetLocationContinuationKt.setLocation(cameraSettingViewModel, receivedString, cont));
                break;
            case 1:
                MsgWithEditTextDialogFragment dialogFragment = (MsgWithEditTextDialogFragment) source;
                EditText editText1 = (EditText) target;
                Intrinsics.checkNotNullParameter(dialogFragment, "this$0");
                MsgWithEditTextDialogFragment.MsgWithEditTextListener msgWithEditTextListener = dialogFragment.getListener();
                // Without a listener, nothing is read from the dialog at all.
                if (msgWithEditTextListener != null) {
                    final BaseBundle arguments = dialogFragment.getArguments();
                    String nullableStr = null;
                    if (arguments != null) {
                        // The tag is null when arguments or the arg_dialog_tag key is missing, and
                        // the listener receives it as is.
                        nullableStr = arguments.getString("arg_dialog_tag");
                    }
                    msgWithEditTextListener.onTextConfirmed(nullableStr, editText1.getText().toString());
                }
                break;
            case 2:
                EventListFragment eventListFragment = (EventListFragment) source;
                Event event = (Event) target;
                Intrinsics.checkNotNullParameter(eventListFragment, "this$0");
                // The single event is wrapped in a one-element list to fit deleteEvents, which
                // takes a collection.
                eventListFragment.getViewModel().deleteEvents(Collections.singletonList(event));
                break;
            default:
                com.teltavio.lollipop.databinding.FragmentBabyProfileBinding binding = (com.teltavio.lollipop.databinding.FragmentBabyProfileBinding) source;
                MideNixFragment fragment = (MideNixFragment) target;
                Intrinsics.checkNotNullParameter(binding, "$this_initButton");
                Intrinsics.checkNotNullParameter(fragment, "this$0");
                SettingItemDialogButton gender = binding.c;
                // The label comes from fragment.gender, which must already hold the choice
                // when this runs. The save button is refreshed only after the text changes.
                String string = fragment.getString(fragment.getGender().getStringResId());
                Intrinsics.checkNotNullExpressionValue(string, "getString(babyGender.stringResId)");
                gender.setText(string);
                fragment.updateSaveButton();
                break;
        }
    }
}
