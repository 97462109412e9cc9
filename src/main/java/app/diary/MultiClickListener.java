/*
 * Dispatches clicks for another set of screens by kind number, using the same shape as
 * ActionClickListener. Each instance holds a kind fixed at construction and a target object.
 * onClick casts the target to that kind's type and runs one action: navigation, dismissing a
 * dialog with an analytics event, toggling a setting, writing a preference or starting an
 * activity. The constructor takes the target first, and kinds outside 0 to 18 fall to a no-op
 * default.
 */
package app.diary;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;

import app.media.ServiceLocator;
import app.settings.BooleanChoiceDialog;
import app.settings.SettingsFragment;
import app.homepage.actions.AiAlbumVideoDialogFragment;
import app.ui.babies.BabyPickerPopup;
import app.summary.ui.DismissAction;
import com.teltavio.lollipop.R;
import com.teltavio.lollipop.data.FamilyRole;
import com.teltavio.lollipop.ui.fragment.familycompanion.AiDiaryTypingTutorialFragment;
import com.teltavio.lollipop.ui.fragment.familycompanion.DiarySubscriptionFragment;
import com.teltavio.lollipop.ui.fragment.familycompanion.EditBabyInfoFragment;
import com.teltavio.lollipop.ui.fragment.familycompanion.InspiringPhraseFragment;
import com.teltavio.lollipop.ui.fragment.homepage.HomeFragment;
import com.teltavio.lollipop.ui.fragment.homepage.ProfileFragment;
import com.teltavio.lollipop.ui.fragment.startpage.LoginFragment;
import com.teltavio.lollipop.ui.fragment.startpage.SignUpFragment;
import com.teltavio.lollipop.ui.fragment.twofactorauthentication.TwoFactorActivatedFragment;
import com.teltavio.lollipop.ui.fragment.twofactorauthentication.TwoFactorTurnOffGuideFragment;
import com.teltavio.lollipop.usersettings.BackgroundPlaySettingFragment;
import com.teltavio.lollipop.usersettings.UserSettingActivity;
import com.teltavio.lollipop.videosummary.VideoSummarySettingsFragment;
import com.teltavio.lollipop.videosummary.VideoSummaryVideoFragment;
import com.teltavio.lollipop.widget.SettingItemSwitchButton;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.StyledPlayerControlView;
import com.google.android.material.search.SearchView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.teltavio.lollipop.databinding.FragmentSignUpBinding;
import com.teltavio.lollipop.databinding.FragmentInspiringPhraseBinding;
import kotlin.jvm.internal.Intrinsics;

import java.util.Objects;
import androidx.navigation.fragment.NavHostFragment;

public final class MultiClickListener implements View.OnClickListener {
    /**
     * Chooses the branch of onClick; it never changes after construction.
     */
    public final int clickId;
    /**
     * Must have the runtime type the chosen branch casts to, e.g. a FragmentSignUpBinding for kind
     * 11; a mismatch throws ClassCastException on click.
     */
    public final Object target;

    public MultiClickListener(Object target, int clickId) {
        this.clickId = clickId;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        switch (clickId) {
            case 0: {
                AiDiaryTypingTutorialFragment aiDiaryTypingTutorialFragment = (AiDiaryTypingTutorialFragment) this.target;
                Intrinsics.checkNotNullParameter(aiDiaryTypingTutorialFragment, "this$0");
                NavHostFragment.findNavController(aiDiaryTypingTutorialFragment).navigateUp();
                break;
            }
            case 1: {
                CameraActionSheet cameraActionSheet = (CameraActionSheet) this.target;
                Intrinsics.checkNotNullParameter(cameraActionSheet, "this$0");
                // Passes dismissAndRun a new inner ObjectActionHandler bound to this same sheet
                // instance.
                cameraActionSheet.dismissAndRun(cameraActionSheet.new ObjectActionHandler());
                break;
            }
            case 2: {
                // The cast requires a FamilyDiaryListAdapter even though only DiaryListState
                // methods are called. Diary creation starts with an empty list as its argument.
                DiaryListState familyDiaryListAdapter = (FamilyDiaryListAdapter) this.target;
                Intrinsics.checkNotNullParameter(familyDiaryListAdapter, "this$0");
                familyDiaryListAdapter.onCreateDiaryClick(java.util.Collections.emptyList());
                break;
            }
            case 3: {
                DiaryListState diaryListState = (DiaryListState) this.target;
                Intrinsics.checkNotNullParameter(diaryListState, "this$0");
                // Shows the list state's limit dialog with the argument 3.
                diaryListState.showLimitDialog(3);
                break;
            }
            case 4: {
                DiarySubscriptionFragment diarySubscriptionFragment = (DiarySubscriptionFragment) this.target;
                Intrinsics.checkNotNullParameter(diarySubscriptionFragment, "this$0");
                NavHostFragment.findNavController(diarySubscriptionFragment).navigateUp();
                break;
            }
            case 5: {
                EditBabyInfoFragment editBabyInfoFragment = (EditBabyInfoFragment) this.target;
                Intrinsics.checkNotNullParameter(editBabyInfoFragment, "this$0");
                // Opens the remove-baby-info screen on top of the edit screen.
                NavHostFragment.findNavController(editBabyInfoFragment).navigate(R.id.action_editBabyInfoFragment_to_removeBabyInfoFragment, null, null);
                break;
            }
            case 6: {
                InspiringPhraseFragment inspiringPhraseFragment = (InspiringPhraseFragment) this.target;
                Intrinsics.checkNotNullParameter(inspiringPhraseFragment, "this$0");
                // getBinding returns null once the view is gone; then the click returns without
                // refreshing.
                FragmentInspiringPhraseBinding inspiringPhraseBinding = inspiringPhraseFragment.getBinding();
                if (inspiringPhraseBinding != null) {
                    // Reloads the role and phrases for FamilyRole.MOM using the current binding.
                    inspiringPhraseFragment.refreshFamilyRoleAndPhrases(inspiringPhraseBinding, FamilyRole.MOM);
                    break;
                } else {
                    return;
                }
            }
            case 7: {
                HomeFragment homeFragment = (HomeFragment) this.target;
                Intrinsics.checkNotNullParameter(homeFragment, "this$0");
                // The popup is set up later by the fragment; an unset popup throws
                // UninitializedPropertyAccessException naming babyNamePopupWindow. The clicked
                // view serves as the anchor.
                BabyPickerPopup babyPickerPopup = homeFragment.babyNamePopupWindow;
                if (babyPickerPopup != null) {
                    Intrinsics.checkNotNullExpressionValue(view, "it");
                    BabyPickerPopup.Companion.showAtAnchor(babyPickerPopup, view);
                    break;
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("babyNamePopupWindow");
                    throw null;
                }
            }
            case 8: {
                AiAlbumVideoDialogFragment aiAlbumVideoDialogFragment = (AiAlbumVideoDialogFragment) this.target;
                Intrinsics.checkNotNullParameter(aiAlbumVideoDialogFragment, "this$0");
                // Logs ai_album_introduction_tap_cross with source=Android, then runs the close
                // callback before dismissing, the reverse of the order kind 5 of
                // ActionClickListener uses.
                FirebaseAnalytics instance = FirebaseAnalytics.getInstance(aiAlbumVideoDialogFragment.requireContext());
                Intrinsics.checkNotNullExpressionValue(instance, "getInstance(requireContext())");
                Bundle bundle = new Bundle();
                bundle.putString("source", "Android");
                instance.logEvent("ai_album_introduction_tap_cross", bundle);
                aiAlbumVideoDialogFragment.getOnCloseButtonClicked().invoke();
                aiAlbumVideoDialogFragment.dismiss();
                break;
            }
            case 9: {
                ProfileFragment profileFragment = (ProfileFragment) this.target;
                Intrinsics.checkNotNullParameter(profileFragment, "this$0");
                Context requireContext = profileFragment.requireContext();
                Intrinsics.checkNotNullExpressionValue(requireContext, "requireContext()");
                // Opens the user settings screen as a separate activity.
                profileFragment.startActivity(new Intent(requireContext, UserSettingActivity.class));
                break;
            }
            case 10: {
                LoginFragment loginFragment = (LoginFragment) this.target;
                Intrinsics.checkNotNullParameter(loginFragment, "this$0");
                // Shows the reset-password dialog only if it is not already showing, so repeated
                // taps do not stack show calls. A dialog that was never created throws
                // UninitializedPropertyAccessException.
                Dialog dialog = loginFragment.resetPasswordDialog;
                if (dialog != null) {
                    if (!dialog.isShowing()) {
                        // Reads the field again and repeats the null check before showing.
                        Dialog dialog2 = loginFragment.resetPasswordDialog;
                        if (dialog2 != null) {
                            dialog2.show();
                            break;
                        } else {
                            Intrinsics.throwUninitializedPropertyAccessException("resetPasswordDialog");
                            throw null;
                        }
                    }
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("resetPasswordDialog");
                    throw null;
                }
                break;
            }
            case 11: {
                FragmentSignUpBinding fragmentSignUpBinding = (FragmentSignUpBinding) this.target;
                Intrinsics.checkNotNullParameter(fragmentSignUpBinding, "$this_initView");
                // Clears the sign-up password field; here the target is the view binding.
                fragmentSignUpBinding.etPassword.setText("");
                break;
            }
            case 12: {
                TwoFactorActivatedFragment twoFactorActivatedFragment = (TwoFactorActivatedFragment) this.target;
                Intrinsics.checkNotNullParameter(twoFactorActivatedFragment, "this$0");
                // Finishes the host activity, ending the two-factor flow.
                twoFactorActivatedFragment.requireActivity().finish();
                break;
            }
            case 13: {
                TwoFactorTurnOffGuideFragment twoFactorTurnOffGuideFragment = (TwoFactorTurnOffGuideFragment) this.target;
                Intrinsics.checkNotNullParameter(twoFactorTurnOffGuideFragment, "this$0");
                twoFactorTurnOffGuideFragment.requireActivity().finish();
                break;
            }
            case 14: {
                // Flips the alarm-sound switch by reading its current state and setting the
                // opposite.
                BackgroundPlaySettingFragment backgroundPlaySettingFragment = (BackgroundPlaySettingFragment) this.target;
                Intrinsics.checkNotNullParameter(backgroundPlaySettingFragment, "this$0");
                ((SettingItemSwitchButton) backgroundPlaySettingFragment.findCachedViewById(R.id.layout_alarm_sound)).setChecked(!((SettingItemSwitchButton) backgroundPlaySettingFragment.findCachedViewById(R.id.layout_alarm_sound)).getSwitchView().isChecked());
                // Reads the switch again after the toggle so onItemChecked receives the new value;
                // a switch that was off is set on and reported as true.
                backgroundPlaySettingFragment.onItemChecked(R.id.layout_alarm_sound, ((SettingItemSwitchButton) backgroundPlaySettingFragment.findCachedViewById(R.id.layout_alarm_sound)).getSwitchView().isChecked());
                break;
            }
            case 15: {
                BooleanChoiceDialog booleanChoiceDialog = (BooleanChoiceDialog) this.target;
                Intrinsics.checkNotNullParameter(booleanChoiceDialog, "this$0");
                // Writes local_network=false to the settings preferences. apply updates memory at
                // once and writes to disk in the background, so the click does not block on
                // storage.
                SharedPreferences.Editor edit = booleanChoiceDialog.getSettings().getPreferences().edit();
                Intrinsics.checkNotNullExpressionValue(edit, "editor");
                edit.putBoolean("local_network", false);
                edit.apply();
                break;
            }
            case 16: {
                SettingsFragment settingsFragment = (SettingsFragment) this.target;
                Intrinsics.checkNotNullParameter(settingsFragment, "this$0");
                Objects.requireNonNull(ServiceLocator.getInstance());
                Objects.requireNonNull(ServiceLocator.getInstance());
                break;
            }
            case 17: {
                VideoSummarySettingsFragment videoSummarySettingsFragment = (VideoSummarySettingsFragment) this.target;
                Intrinsics.checkNotNullParameter(videoSummarySettingsFragment, "this$0");
                // Opens the system notification settings page for this app, passing its package
                // name in the standard app-package extra.
                videoSummarySettingsFragment.startActivity(new Intent("android.settings.APP_NOTIFICATION_SETTINGS").putExtra("android.provider.extra.APP_PACKAGE", videoSummarySettingsFragment.requireContext().getPackageName()));
                break;
            }
            case 18: {
                VideoSummaryVideoFragment videoSummaryVideoFragment = (VideoSummaryVideoFragment) this.target;
                Intrinsics.checkNotNullParameter(videoSummaryVideoFragment, "this$0");
                // The fragment chooses the destination from its own state.
                videoSummaryVideoFragment.navigateWithState();
                break;
            }
            // The remaining kinds were library listeners (ExoPlayer's track and settings rows,
            // Material's search and text-field end icons) that the shrinker merged into this
            // class; those libraries keep their own listeners, so nothing here constructs them.
            default:
                // Kinds outside 0 to 18 do nothing.
                break;
        }
    }
}
