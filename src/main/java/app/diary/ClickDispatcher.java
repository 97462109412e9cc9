/*
 * Routes clicks from many unrelated screens through one View.OnClickListener: the constructor
 * stores a target object and an action number, and onClick switches on that number, casts the
 * target to the type its case expects and performs a single UI action on it. Cases 0 to 10 each
 * cast to a different type, so the target passed in must match the action number, or the click
 * throws ClassCastException. Other numbers do nothing. No state is kept between clicks; each case
 * reads what it needs from the target at the moment the view is tapped.
 */
package app.diary;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;

import app.melvavex.DialogClickListener;
import app.camera.dialog.DeveloperOptionsFragment;
import app.media.AlertDialogFactory;
import app.settings.BooleanChoiceDialog;
import app.settings.SettingsFragment;
import app.ui.MessageDialog;

import com.teltavio.lollipop.R;
import com.teltavio.lollipop.data.ParsePrimaryUser;
import com.teltavio.lollipop.ui.fragment.familycompanion.InspiringPhraseFragment;
import com.teltavio.lollipop.ui.fragment.startpage.LoginFragment;
import com.teltavio.lollipop.ui.fragment.twofactorauthentication.TwoFactorTurnOffGuideFragment;
import com.teltavio.lollipop.usersettings.AssemblyGuideActivity;
import com.teltavio.lollipop.usersettings.BackgroundPlaySettingFragment;
import com.teltavio.lollipop.usersettings.SessionManagerActivity;
import com.teltavio.lollipop.usersettings.UserSettingActivity;
import com.teltavio.lollipop.videosummary.VideoSummaryListFragment;
import com.teltavio.lollipop.widget.SettingItemRadioButton;
import com.teltavio.lollipop.widget.SettingItemSwitchButton;
import com.google.android.material.search.SearchView;

import camerasettings.DismissClickListener;

import com.teltavio.lollipop.databinding.LoginBinding;

import kotlin.jvm.internal.Intrinsics;


import java.util.Objects;
import android.content.res.Resources;
import androidx.navigation.fragment.NavHostFragment;
import app.media.AppUtils;

public final class ClickDispatcher implements View.OnClickListener {
    /**
     * Chooses the case in onClick; set once in the constructor, it also decides which type target
     * must be.
     */
    public final int actionId;
    /**
     * Held as Object so one class can serve every screen; each case casts it, so a mismatched pair
     * fails only when clicked.
     */
    public final Object target;

    public ClickDispatcher(Object target, int actionId) {
        this.actionId = actionId;
        this.target = target;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(final View view) {
        switch (this.actionId) {
            case 0:
                final InspiringPhraseFragment fragment = (InspiringPhraseFragment) this.target;
                // Kotlin's parameter check throws if the target is null, before any of its fields
                // is read.
                Intrinsics.checkNotNullParameter(fragment, "this$0");
                PopupWindow popupWindow = fragment.popupWindow;
                // Shows the popup only when the fragment has created it and it is not already up,
                // so a second tap while it is open does nothing.
                if (popupWindow != null && !popupWindow.isShowing()) {
                    // Converts -194 dp to pixels with the system display metrics, so the drop-down
                    // opens 194 dp to the left of the anchor view's left edge, directly below it.
                    popupWindow.showAsDropDown(view, (int) AppUtils.dpToPxFloat(Resources.getSystem(), -194), 0);
                }
                return;
            case 1:
                final LoginBinding loginBinding = (LoginBinding) this.target;
                Intrinsics.checkNotNullParameter(loginBinding, "$this_initView");
                // Clears only the password field of the login binding.
                loginBinding.etPassword.setText("");
                return;
            case 2:
                final TwoFactorTurnOffGuideFragment fragment2 = (TwoFactorTurnOffGuideFragment) this.target;
                final int guideDefault = TwoFactorTurnOffGuideFragment.DEFAULT_VALUE;
                Intrinsics.checkNotNullParameter(fragment2, "this$0");
                // navigate throws IllegalArgumentException if this action is not reachable from
                // the NavController's current destination.
                NavHostFragment.findNavController(fragment2).navigate(R.id.action_twoFactorTurnOffGuideFragment_to_twoFactorAccountVerificationFragment, null, null);
                return;
            case 3:
                final AssemblyGuideActivity activity = (AssemblyGuideActivity) this.target;
                final int assemblyDefault = AssemblyGuideActivity.DEFAULT_VALUE;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                // Handled as a press of the system back key for this activity.
                activity.onBackPressed();
                return;
            case 4:
                final BackgroundPlaySettingFragment fragment3 = (BackgroundPlaySettingFragment) this.target;
                final int backgroundDefault = BackgroundPlaySettingFragment.DEFAULT_VALUE;
                Intrinsics.checkNotNullParameter(fragment3, "this$0");
                int layoutVibrate = R.id.layout_vibrate;
                ((SettingItemSwitchButton) fragment3.findCachedViewById(layoutVibrate)).setChecked(!((SettingItemSwitchButton) fragment3.findCachedViewById(layoutVibrate)).getSwitchView().isChecked());
                return;
            case 5:
                final BooleanChoiceDialog choiceDialog = (BooleanChoiceDialog) this.target;
                final int defaultChoice = BooleanChoiceDialog.DEFAULT_CHOICE;
                Intrinsics.checkNotNullParameter(choiceDialog, "this$0");
                // Only ever stores true for local_network; this case has no path that writes
                // false.
                SharedPreferences.Editor editor = choiceDialog.getSettings().getPreferences().edit();
                Intrinsics.checkNotNullExpressionValue(editor, "editor");
                editor.putBoolean("local_network", true);
                // apply() updates the in-memory preferences at once and writes to disk in the
                // background, so there is no result to check.
                editor.apply();
                return;
            case 6:
                final SessionManagerActivity activity2 = (SessionManagerActivity) this.target;
                final int sessionDefault = SessionManagerActivity.DEFAULT_VALUE;
                Intrinsics.checkNotNullParameter(activity2, "this$0");
                ParsePrimaryUser parsePrimaryUser = activity2.getAccountRepository().getCurrentUser();
                // With no signed-in user the click is ignored; otherwise a confirmation dialog
                // naming the user's email is built and shown.
                if (parsePrimaryUser != null) {
                    String email = parsePrimaryUser.getEmail();
                    String string = activity2.getResources().getString(R.string.click_dispatcher_text, email);
                    Intrinsics.checkNotNullExpressionValue(string, "resources.getString(R.st\u2026t_password_dialog, email)");
                    MessageDialog.Builder builder = AlertDialogFactory.createBuilder(activity2, string);
                    // OK passes the activity and email to DialogClickListener with kind 6, which
                    // handles the confirmation; the negative button uses a shared dismiss
                    // listener.
                    builder.setPositiveButton(R.string.button_ok, new DialogClickListener(activity2, email, 6));
                    builder.setNegativeButton(R.string.snooze_dialog_fragment_negative, DismissClickListener.INSTANCE_A);
                    Dialog dialog = builder.create();
                    // Tapping outside the dialog closes it too, without running either button's
                    // listener.
                    dialog.setCanceledOnTouchOutside(true);
                    dialog.show();
                    return;
                }
                return;
            case 7:
                final SettingsFragment settingsFragment = (SettingsFragment) this.target;
                final int settingsDefault = SettingsFragment.DEFAULT_VALUE;
                Intrinsics.checkNotNullParameter(settingsFragment, "this$0");
                // requireFragmentManager throws IllegalStateException if the fragment is not
                // attached; the dialog is added under the tag develop.
                new DeveloperOptionsFragment().show(settingsFragment.requireFragmentManager(), "develop");
                return;
            case 8:
                final UserSettingActivity userSettingActivity = (UserSettingActivity) this.target;
                final UserSettingActivity.Companion userSettingCompanion = UserSettingActivity.Companion;
                Intrinsics.checkNotNullParameter(userSettingActivity, "this$0");
                userSettingActivity.onBackPressed();
                return;
            case 9:
                final VideoSummaryListFragment fragment4 = (VideoSummaryListFragment) this.target;
                final VideoSummaryListFragment.Companion summaryCompanion = VideoSummaryListFragment.Companion;
                Intrinsics.checkNotNullParameter(fragment4, "this$0");
                Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                // A package URI carrying this app's package name makes the system open the App
                // info page for this app.
                intent.setData(Uri.fromParts("package", fragment4.requireContext().getPackageName(), null));
                fragment4.startActivity(intent);
                return;
            case 10:
                final SettingItemRadioButton settingItemRadioButton = (SettingItemRadioButton) this.target;
                Intrinsics.checkNotNullParameter(settingItemRadioButton, "this$0");
                SettingItemRadioButton.ItemListener itemListener = settingItemRadioButton.getItemListener();
                // The row only forwards the click; with no item listener set, the tap is ignored.
                if (itemListener != null) {
                    itemListener.onItemClick();
                    return;
                }
                return;
            // The remaining kinds were library listeners (ExoPlayer's track and settings rows,
            // Material's search and text-field end icons) that the shrinker merged into this
            // class; those libraries keep their own listeners, so nothing here constructs them.
            default:
                return;
        }
    }
}
