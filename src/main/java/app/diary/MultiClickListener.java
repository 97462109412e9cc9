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
import common.DismissAction;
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
import com.bumptech.glide.g_2;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.StyledPlayerControlView;
import com.google.android.material.search.SearchView;
import com.google.firebase.analytics.FirebaseAnalytics;
import databinding.FragmentSignUpBinding;
import databinding.InspiringPhraseBinding;
import intrinsics.Intrinsics;

import java.util.Objects;

/**
 * Shared click listener for many screens. clickId picks the branch, and target must be the exact
 * type that branch casts to, or the click throws ClassCastException. Any id above 20 falls to the
 * default branch.
 */
public final class MultiClickListener implements View.OnClickListener {
    public final int clickId;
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
                int i = AiDiaryTypingTutorialFragment.$stable;
                // Fails with a message naming "this$0" if the target is null.
                Intrinsics.checkNotNullParameter(aiDiaryTypingTutorialFragment, "this$0");
                g_2.z(aiDiaryTypingTutorialFragment).n();
                break;
            }
            case 1: {
                CameraActionSheet cameraActionSheet = (CameraActionSheet) this.target;
                int i = CameraActionSheet.$stable;
                Intrinsics.checkNotNullParameter(cameraActionSheet, "this$0");
                cameraActionSheet.dismissAndRun(new CameraActionSheet.ObjectActionHandler(cameraActionSheet));
                break;
            }
            case 2: {
                DiaryListState familyDiaryListAdapter = (FamilyDiaryListAdapter) this.target;
                Intrinsics.checkNotNullParameter(familyDiaryListAdapter, "this$0");
                familyDiaryListAdapter.onCreateDiaryClick(DismissAction.INSTANCE);
                break;
            }
            case 3: {
                DiaryListState diaryListState = (DiaryListState) this.target;
                Intrinsics.checkNotNullParameter(diaryListState, "this$0");
                diaryListState.showLimitDialog(3);
                break;
            }
            case 4: {
                DiarySubscriptionFragment diarySubscriptionFragment = (DiarySubscriptionFragment) this.target;
                DiarySubscriptionFragment.Companion companion = DiarySubscriptionFragment.Companion;
                Intrinsics.checkNotNullParameter(diarySubscriptionFragment, "this$0");
                g_2.z(diarySubscriptionFragment).n();
                break;
            }
            case 5: {
                EditBabyInfoFragment editBabyInfoFragment = (EditBabyInfoFragment) this.target;
                int i = EditBabyInfoFragment.$stable;
                Intrinsics.checkNotNullParameter(editBabyInfoFragment, "this$0");
                g_2.z(editBabyInfoFragment).l(R.id.action_editBabyInfoFragment_to_familyCompanionFragment, null, null);
                break;
            }
            case 6: {
                InspiringPhraseFragment inspiringPhraseFragment = (InspiringPhraseFragment) this.target;
                int i = InspiringPhraseFragment.$stable;
                Intrinsics.checkNotNullParameter(inspiringPhraseFragment, "this$0");
                InspiringPhraseBinding inspiringPhraseBinding = inspiringPhraseFragment.binding;
                // The binding is null before the view is created or after it is gone; the tap is
                // then dropped without refreshing.
                if (inspiringPhraseBinding != null) {
                    inspiringPhraseFragment.refreshFamilyRoleAndPhrases(inspiringPhraseBinding, FamilyRole.MOM);
                    break;
                } else {
                    return;
                }
            }
            case 7: {
                HomeFragment homeFragment = (HomeFragment) this.target;
                int i = HomeFragment.$stable;
                Intrinsics.checkNotNullParameter(homeFragment, "this$0");
                // An unassigned popup throws UninitializedPropertyAccessException instead of
                // ignoring the tap. The clicked view is the anchor, so it must not be null.
                BabyPickerPopup babyPickerPopup = homeFragment.babyNamePopupWindow;
                if (babyPickerPopup != null) {
                    Intrinsics.checkNotNullExpressionValue(view, "it");
                    BabyPickerPopup.showAtAnchor(babyPickerPopup, view);
                    break;
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("babyNamePopupWindow");
                    throw null;
                }
            }
            case 8: {
                AiAlbumVideoDialogFragment aiAlbumVideoDialogFragment = (AiAlbumVideoDialogFragment) this.target;
                AiAlbumVideoDialogFragment.Companion companion = AiAlbumVideoDialogFragment.Companion;
                Intrinsics.checkNotNullParameter(aiAlbumVideoDialogFragment, "this$0");
                FirebaseAnalytics instance = FirebaseAnalytics.getInstance(aiAlbumVideoDialogFragment.requireContext());
                Intrinsics.checkNotNullExpressionValue(instance, "getInstance(requireContext())");
                Bundle bundle = new Bundle();
                bundle.putString("source", "Android");
                // The event is logged before the close callback runs. The callback runs while the
                // dialog is still showing; dismiss comes last.
                instance.a("ai_album_introduction_tap_cross", bundle);
                aiAlbumVideoDialogFragment.onCloseButtonClicked.invoke();
                aiAlbumVideoDialogFragment.dismiss();
                break;
            }
            case 9: {
                ProfileFragment profileFragment = (ProfileFragment) this.target;
                int i = ProfileFragment.$stable;
                Intrinsics.checkNotNullParameter(profileFragment, "this$0");
                UserSettingActivity.Companion companion = UserSettingActivity.Companion;
                Context requireContext = profileFragment.requireContext();
                Intrinsics.checkNotNullExpressionValue(requireContext, "requireContext()");
                profileFragment.startActivity(new Intent(requireContext, UserSettingActivity.class));
                break;
            }
            case 10: {
                LoginFragment loginFragment = (LoginFragment) this.target;
                int i = LoginFragment.$stable;
                Intrinsics.checkNotNullParameter(loginFragment, "this$0");
                // Throws if resetPasswordDialog was never assigned. If the dialog is already
                // showing, the click does nothing, so repeated taps never call show() twice.
                Dialog dialog = loginFragment.resetPasswordDialog;
                if (dialog != null) {
                    if (!dialog.isShowing()) {
                        // The field is read again and checked again before show() is called.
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
                // The target here is the sign-up binding, not a fragment; the branch only empties
                // the input field.
                FragmentSignUpBinding fragmentSignUpBinding = (FragmentSignUpBinding) this.target;
                int i = SignUpFragment.$stable;
                Intrinsics.checkNotNullParameter(fragmentSignUpBinding, "$this_initView");
                fragmentSignUpBinding.inputField.setText("");
                break;
            }
            case 12: {
                TwoFactorActivatedFragment twoFactorActivatedFragment = (TwoFactorActivatedFragment) this.target;
                int i = TwoFactorActivatedFragment.$stable;
                Intrinsics.checkNotNullParameter(twoFactorActivatedFragment, "this$0");
                twoFactorActivatedFragment.requireActivity().finish();
                break;
            }
            case 13: {
                TwoFactorTurnOffGuideFragment twoFactorTurnOffGuideFragment = (TwoFactorTurnOffGuideFragment) this.target;
                int i = TwoFactorTurnOffGuideFragment.$stable;
                Intrinsics.checkNotNullParameter(twoFactorTurnOffGuideFragment, "this$0");
                twoFactorTurnOffGuideFragment.requireActivity().finish();
                break;
            }
            case 14: {
                BackgroundPlaySettingFragment backgroundPlaySettingFragment = (BackgroundPlaySettingFragment) this.target;
                int i = BackgroundPlaySettingFragment.$stable;
                Intrinsics.checkNotNullParameter(backgroundPlaySettingFragment, "this$0");
                ((SettingItemSwitchButton) backgroundPlaySettingFragment.findCachedViewById(R.id.layout_alarm_sound)).setChecked(!((SettingItemSwitchButton) backgroundPlaySettingFragment.findCachedViewById(R.id.layout_alarm_sound)).switchView.isChecked());
                break;
            }
            case 15: {
                BooleanChoiceDialog booleanChoiceDialog = (BooleanChoiceDialog) this.target;
                int i = BooleanChoiceDialog.$stable;
                Intrinsics.checkNotNullParameter(booleanChoiceDialog, "this$0");
                SharedPreferences.Editor edit = booleanChoiceDialog.getSettings().preferences.edit();
                Intrinsics.checkNotNullExpressionValue(edit, "editor");
                // apply() updates the in-memory preferences at once and writes to disk in the
                // background. The flag is only ever set to false here.
                edit.putBoolean("local_network", false);
                edit.apply();
                break;
            }
            case 16: {
                SettingsFragment settingsFragment = (SettingsFragment) this.target;
                int i = SettingsFragment.$stable;
                Intrinsics.checkNotNullParameter(settingsFragment, "this$0");
                Objects.requireNonNull(ServiceLocator.getInstance());
                Objects.requireNonNull(ServiceLocator.getInstance());
                break;
            }
            case 17: {
                VideoSummarySettingsFragment videoSummarySettingsFragment = (VideoSummarySettingsFragment) this.target;
                VideoSummarySettingsFragment.Companion companion = VideoSummarySettingsFragment.Companion;
                Intrinsics.checkNotNullParameter(videoSummarySettingsFragment, "this$0");
                // Opens the system notification settings page for this app's own package.
                // requireContext() throws if the fragment is detached.
                videoSummarySettingsFragment.startActivity(new Intent("android.settings.APP_NOTIFICATION_SETTINGS").putExtra("android.provider.extra.APP_PACKAGE", videoSummarySettingsFragment.requireContext().getPackageName()));
                break;
            }
            case 18: {
                VideoSummaryVideoFragment videoSummaryVideoFragment = (VideoSummaryVideoFragment) this.target;
                VideoSummaryVideoFragment.Companion companion = VideoSummaryVideoFragment.Companion;
                Intrinsics.checkNotNullParameter(videoSummaryVideoFragment, "this$0");
                videoSummaryVideoFragment.navigateWithState();
                break;
            }
            case 19: {
                // Track-menu row: when a DefaultTrackSelector exists, its current parameters are
                // copied into a builder, c() is applied for every index in q, and the builder is
                // set back. With no selector this step is skipped, but the label still changes and
                // the popup still closes.
                StyledPlayerControlView.a_2 trackAdapter = (StyledPlayerControlView.a_2) this.target;
                DefaultTrackSelector defaultTrackSelector = trackAdapter.this$0$.G0;
                if (defaultTrackSelector != null) {
                    DefaultTrackSelector.Parameters parameters = defaultTrackSelector.d();
                    DefaultTrackSelector.c_2 parametersBuilder = new DefaultTrackSelector.c_2(parameters);
                    for (int i = 0; i < trackAdapter.q.size(); i++) {
                        parametersBuilder.c(trackAdapter.q.get(i).intValue());
                    }
                    DefaultTrackSelector defaultTrackSelector2 = trackAdapter.this$0$.G0;
                    Objects.requireNonNull(defaultTrackSelector2);
                    defaultTrackSelector2.i(parametersBuilder);
                }
                StyledPlayerControlView styledPlayerControlView = trackAdapter.this$0$;
                String string = styledPlayerControlView.getResources().getString(com.google.android.exoplayer2.ui.R.string.exo_track_selection_auto);
                StyledPlayerControlView.g_2 settingsAdapter = styledPlayerControlView.B0;
                // Slot 1 of the settings adapter's label array shows the localized "auto" track
                // label after this click.
                settingsAdapter.r[1] = string;
                trackAdapter.this$0$.D0.dismiss();
                break;
            }
            case 20: {
                SearchView searchView = (SearchView) this.target;
                // The query text is cleared before d() runs, so d() sees an empty field.
                searchView.w.setText("");
                searchView.d();
                break;
            }
            default: {
                com.google.android.material.textfield.d_2 textDelegate = (com.google.android.material.textfield.d_2) this.target;
                // With no EditText attached, the click is ignored and q() is not called. A null
                // Editable only skips the clearing.
                EditText editText = textDelegate.i;
                if (editText != null) {
                    Editable text = editText.getText();
                    if (text != null) {
                        text.clear();
                    }
                    textDelegate.q();
                    break;
                } else {
                    return;
                }
            }
        }
    }
}
