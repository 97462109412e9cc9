/*
 * Routes View click events to a host screen, dialog or widget held as an untyped target, with an
 * int kind choosing which action runs. onClick switches on kind, casts target to the type that
 * case expects and then navigates, finishes or closes, opens a dialog or activity, or calls a
 * listener on that target. A mismatch between kind and the target's real type throws
 * ClassCastException on the first tap. Apart from two scratch locals shared by a pair of cases,
 * the cases are independent and each returns straight after its action.
 */
package app.veltenia;

import android.animation.AnimatorSet;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.TextView;

import androidx.activity.ComponentActivity;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.BundleCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;

import app.obvetia.ObveTiaDetailDialogFragment;
import app.camera.dialog.DialogClickHandler;
import app.diary.CameraActionSheet;
import app.diary.DiaryListState;
import app.homepage.actions.AiAlbumVideoDialogFragment;
import app.settings.BooleanChoiceDialog;
import app.settings.RingtoneDialog;
import app.settings.SettingsFragment;
import app.ui.babies.BabyPickerPopup;

import com.teltavio.lollipop.R;
import com.teltavio.lollipop.melvavex.BabyInfoActivity;
import com.teltavio.lollipop.camerasettings.SubscriptionContactUsActivity;
import com.teltavio.lollipop.data.VideoSummarySchedule;
import com.teltavio.lollipop.veltenia.VelteNiaWelcomeFragment;
import com.teltavio.lollipop.ui.fragment.albumpage.settings.AlbumSettingsFragment;
import com.teltavio.lollipop.ui.fragment.albumselection.CyroNixFragment;
import com.teltavio.lollipop.ui.fragment.common.MideNixFragment;
import com.teltavio.lollipop.ui.fragment.familycompanion.AiDiaryCreationFragment;
import com.teltavio.lollipop.ui.fragment.familycompanion.AiDiaryTypingTutorialFragment;
import com.teltavio.lollipop.ui.fragment.familycompanion.EditBabyInfoFragment;
import com.teltavio.lollipop.ui.fragment.homepage.HomeFragment;
import com.teltavio.lollipop.ui.fragment.startpage.FirstFragment;
import com.teltavio.lollipop.ui.fragment.startpage.LoginOtpVerificationFragment;
import com.teltavio.lollipop.ui.fragment.twofactorauthentication.TwoFactorActivatedFragment;
import com.teltavio.lollipop.ui.fragment.twofactorauthentication.TwoFactorTurnOffGuideFragment;
import com.teltavio.lollipop.usersettings.BackgroundPlaySettingFragment;
import com.teltavio.lollipop.usersettings.LollipopCareActivity;
import com.teltavio.lollipop.videosummary.VideoSummaryListFragment;
import com.teltavio.lollipop.videosummary.VideoSummarySettingsFragment;
import com.teltavio.lollipop.widget.SettingItemCustomRadioButton;
import com.google.android.material.search.SearchView;
import com.google.firebase.analytics.FirebaseAnalytics;

import kotlin.jvm.internal.Intrinsics;
import kotlin.reflect.KProperty;

import java.util.List;
import androidx.navigation.fragment.NavHostFragment;
import com.teltavio.lollipop.config.AppConfig;

/**
 * One instance is bound per clicked view; the pair (target, kind) fixes the behaviour and never
 * changes after construction.
 */
public final class ClickDispatcher implements View.OnClickListener {
    /**
     * Values 0 to 23 map to named cases; any other value toggles password masking on an EditText.
     */
    public final int kind;
    /**
     * Its expected class depends on kind: a fragment, activity, popup, dialog fragment, SearchView
     * or EditText.
     */
    public final Object target;

    @Override
    public final void onClick(View view) {
        int kind = this.kind;
        // Only case 21 uses list; it stays null unless the schedule list holds at least one
        // element.
        List list = null;
        // Scratch value shared by case 21, where it is the preselected dialog row, and the default
        // case, where 1 means the field is currently masked.
        int checkedItem = 0;
        switch (kind) {
            case 0:
                // Calls back only when the fragment is still attached; getActivity returns null
                // once it is detached, so a late tap does nothing.
                VelteNiaWelcomeFragment velteNiaWelcomeFragment = (VelteNiaWelcomeFragment) target;
                Intrinsics.checkNotNullParameter(velteNiaWelcomeFragment, "this$0");
                ComponentActivity hostActivity = velteNiaWelcomeFragment.getActivity();
                if (hostActivity != null) {
                    hostActivity.onBackPressed();
                }
                return;
            case 1:
                BabyPickerPopup babyPickerPopup = (BabyPickerPopup) target;
                Intrinsics.checkNotNullParameter(babyPickerPopup, "this$0");
                // Hands the "add" request to whatever listener the popup was given rather than
                // acting on it here.
                babyPickerPopup.getListener().onAddBaby();
                return;
            case 2:
                AlbumSettingsFragment albumSettingsFragment = (AlbumSettingsFragment) target;
                Intrinsics.checkNotNullParameter(albumSettingsFragment, "this$0");
                SubscriptionContactUsActivity.IntentFactory intentFactory = SubscriptionContactUsActivity.factory;
                Context contextRequireContext = albumSettingsFragment.requireContext();
                Intrinsics.checkNotNullExpressionValue(contextRequireContext, "requireContext()");
                // The contact activity is started with an empty string and true as the factory's
                // extra arguments.
                albumSettingsFragment.startActivity(intentFactory.createIntent(contextRequireContext, "", true));
                return;
            case 3:
                CyroNixFragment cyroNixFragment = (CyroNixFragment) target;
                Intrinsics.checkNotNullParameter(cyroNixFragment, "this$0");
                // requireActivity throws IllegalStateException if the fragment is no longer
                // attached, unlike the null-checked back press in case 0.
                cyroNixFragment.requireActivity().finish();
                return;
            case 4:
                ObveTiaDetailDialogFragment.Companion obveTiaCompanion = ObveTiaDetailDialogFragment.Companion;
                ObveTiaDetailDialogFragment obveTiaDetailDialogFragment = (ObveTiaDetailDialogFragment) target;
                Intrinsics.checkNotNullParameter(obveTiaDetailDialogFragment, "this$0");
                // The dialog is dismissed before the dismiss callback runs, so the callback sees
                // it already closing.
                obveTiaDetailDialogFragment.dismiss();
                obveTiaDetailDialogFragment.getOnDismissRequest().invoke();
                return;
            case 5:
                MideNixFragment mideNixFragment = (MideNixFragment) target;
                Intrinsics.checkNotNullParameter(mideNixFragment, "this$0");
                // Opens the system's app-details settings screen for this app's own package,
                // addressed by a "package:" URI built with Uri.fromParts.
                Intent settingsIntent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                settingsIntent.setData(Uri.fromParts("package", mideNixFragment.requireActivity().getPackageName(), null));
                mideNixFragment.startActivity(settingsIntent);
                return;
            case 6:
                AiDiaryCreationFragment.Companion diaryCreationCompanion = AiDiaryCreationFragment.Companion;
                AiDiaryCreationFragment aiDiaryCreationFragment = (AiDiaryCreationFragment) target;
                Intrinsics.checkNotNullParameter(aiDiaryCreationFragment, "this$0");
                // Navigation happens first; the quota dialog is then closed only if it is showing,
                // so it does not linger over the new destination.
                NavHostFragment.findNavController(aiDiaryCreationFragment).navigate(R.id.action_aiDiaryCreationFragment_to_womenPlanHomeFragment, null, null);
                Dialog dialog = aiDiaryCreationFragment.getReachDailyPointQuotaDialog();
                if (dialog == null) {
                    // A null dialog means the lateinit property was never assigned, and this
                    // raises Kotlin's uninitialized-property exception instead of returning
                    // quietly.
                    Intrinsics.throwUninitializedPropertyAccessException("reachDailyPointQuotaDialog");
                    throw null;
                } else if (dialog.isShowing()) {
                    // The dialog is fetched a second time and checked again, so both reads must
                    // see it assigned.
                    androidx.appcompat.app.AlertDialog quotaDialog = aiDiaryCreationFragment.getReachDailyPointQuotaDialog();
                    if (quotaDialog != null) {
                        quotaDialog.dismiss();
                        return;
                    } else {
                        Intrinsics.throwUninitializedPropertyAccessException("reachDailyPointQuotaDialog");
                        throw null;
                    }
                } else {
                    return;
                }
            case 7:
                AiDiaryTypingTutorialFragment aiDiaryTypingTutorialFragment = (AiDiaryTypingTutorialFragment) target;
                Intrinsics.checkNotNullParameter(aiDiaryTypingTutorialFragment, "this$0");
                NavHostFragment.findNavController(aiDiaryTypingTutorialFragment).navigate(R.id.action_aiDiaryTypingTutorialFragment_to_aiDiaryEarnPointTutorialFragment, null, null);
                return;
            case 8:
                CameraActionSheet cameraActionSheet = (CameraActionSheet) target;
                Intrinsics.checkNotNullParameter(cameraActionSheet, "this$0");
                cameraActionSheet.dismiss();
                return;
            case 9:
                DiaryListState diaryListState = (DiaryListState) target;
                Intrinsics.checkNotNullParameter(diaryListState, "this$0");
                // The list state object owns the navigation; this case only forwards the tap.
                diaryListState.navigateToSubscription();
                return;
            case 10:
                int editBabyInfoInitial = EditBabyInfoFragment.initialValue;
                EditBabyInfoFragment editBabyInfoFragment = (EditBabyInfoFragment) target;
                Intrinsics.checkNotNullParameter(editBabyInfoFragment, "this$0");
                // Pops back one destination in the navigation graph instead of finishing the
                // activity.
                NavHostFragment.findNavController(editBabyInfoFragment).navigateUp();
                return;
            case 11:
                HomeFragment homeFragment = (HomeFragment) target;
                Intrinsics.checkNotNullParameter(homeFragment, "this$0");
                Intent babyInfoIntent = new Intent(homeFragment.requireContext(), BabyInfoActivity.class);
                // The activity reads the current baby's uid from the "baby_id" extra, taken from
                // the view model at the moment of the tap.
                babyInfoIntent.putExtra("baby_id", homeFragment.getViewModel().getCurrentBabyUid());
                homeFragment.startActivity(babyInfoIntent);
                return;
            case 12:
                AiAlbumVideoDialogFragment.Companion aiAlbumCompanion = AiAlbumVideoDialogFragment.Companion;
                AiAlbumVideoDialogFragment aiAlbumVideoDialogFragment = (AiAlbumVideoDialogFragment) target;
                Intrinsics.checkNotNullParameter(aiAlbumVideoDialogFragment, "this$0");
                FirebaseAnalytics firebaseAnalyticsInstance = FirebaseAnalytics.getInstance(aiAlbumVideoDialogFragment.requireContext());
                Intrinsics.checkNotNullExpressionValue(firebaseAnalyticsInstance, "getInstance(requireContext())");
                Bundle analyticsParams = new Bundle();
                analyticsParams.putString("source", "Android");
                // The analytics event is logged before the action callback and the dismiss, so it
                // is recorded even if the callback throws.
                firebaseAnalyticsInstance.logEvent("ai_album_introduction_tap_cta", analyticsParams);
                aiAlbumVideoDialogFragment.getOnActionClicked().invoke();
                // The callback runs while the dialog is still shown; dismiss comes last.
                aiAlbumVideoDialogFragment.dismiss();
                return;
            case 13:
                // Unlike the other cases, target is passed to the nav controller without the
                // this$0 null check.
                NavHostFragment.findNavController((FirstFragment) target).navigate(R.id.action_firstFragment_to_homeFragment, null, null);
                return;
            case 14:
                LoginOtpVerificationFragment loginOtpVerificationFragment = (LoginOtpVerificationFragment) target;
                Intrinsics.checkNotNullParameter(loginOtpVerificationFragment, "this$0");
                NavHostFragment.findNavController(loginOtpVerificationFragment).navigateUp();
                return;
            case 15:
                int activatedDefault = TwoFactorActivatedFragment.DEFAULT_VALUE;
                TwoFactorActivatedFragment twoFactorActivatedFragment = (TwoFactorActivatedFragment) target;
                Intrinsics.checkNotNullParameter(twoFactorActivatedFragment, "this$0");
                Activity activity = twoFactorActivatedFragment.requireActivity();
                Intent resultIntent = new Intent();
                resultIntent.putExtra("bundle_key_navigate_to_session_manager", true);
                // -1 is Activity.RESULT_OK; the caller can read the boolean extra to decide
                // whether to open session management after this activity finishes.
                activity.setResult(-1, resultIntent);
                twoFactorActivatedFragment.requireActivity().finish();
                return;
            case 16:
                int turnOffGuideDefault = TwoFactorTurnOffGuideFragment.DEFAULT_VALUE;
                TwoFactorTurnOffGuideFragment twoFactorTurnOffGuideFragment = (TwoFactorTurnOffGuideFragment) target;
                Intrinsics.checkNotNullParameter(twoFactorTurnOffGuideFragment, "this$0");
                twoFactorTurnOffGuideFragment.requireActivity().finish();
                return;
            case 17:
                int backgroundPlayDefault = BackgroundPlaySettingFragment.DEFAULT_VALUE;
                BackgroundPlaySettingFragment backgroundPlaySettingFragment = (BackgroundPlaySettingFragment) target;
                Intrinsics.checkNotNullParameter(backgroundPlaySettingFragment, "this$0");
                FragmentManager parentFragmentManager = backgroundPlaySettingFragment.getParentFragmentManager();
                Intrinsics.checkNotNullExpressionValue(parentFragmentManager, "parentFragmentManager");
                // The tag lookup stops repeated taps from stacking several ringtone dialogs: a
                // second dialog is shown only after the first has left the fragment manager.
                if (parentFragmentManager.findFragmentByTag("AudioAlarmRingtoneDialog") == null) {
                    new RingtoneDialog().show(parentFragmentManager, "AudioAlarmRingtoneDialog");
                    return;
                }
                return;
            case 18:
                LollipopCareActivity.Companion careCompanion = LollipopCareActivity.Companion;
                LollipopCareActivity lollipopCareActivity = (LollipopCareActivity) target;
                Intrinsics.checkNotNullParameter(lollipopCareActivity, "this$0");
                // The URL comes from the app's remote configuration under "subscription_url", so
                // its target can change without a new build.
                String subscriptionUrl = AppConfig.getInstance().getString("subscription_url");
                Intent viewIntent = new Intent("android.intent.action.VIEW");
                Bundle customTabsExtras = new Bundle();
                // The session extra carries a null binder: these are the Custom Tabs extras a
                // browser looks for to open the page in a custom tab without a bound session.
                BundleCompat.putBinder(customTabsExtras, "android.support.customtabs.extra.SESSION", null);
                viewIntent.putExtras(customTabsExtras);
                viewIntent.putExtra("android.support.customtabs.extra.EXTRA_ENABLE_INSTANT_APPS", true);
                viewIntent.setData(Uri.parse(subscriptionUrl));
                // ContextCompat.startActivity with a null options bundle behaves like a plain
                // startActivity on the activity.
                ContextCompat.startActivity(lollipopCareActivity, viewIntent, null);
                return;
            case 19:
                int settingsDefault = SettingsFragment.DEFAULT_VALUE;
                SettingsFragment settingsFragment = (SettingsFragment) target;
                Intrinsics.checkNotNullParameter(settingsFragment, "this$0");
                // Shown in the child fragment manager with an empty tag and no duplicate check, so
                // fast repeated taps can open more than one dialog.
                new BooleanChoiceDialog().show(settingsFragment.getChildFragmentManager(), "");
                return;
            case 20:
                VideoSummaryListFragment.Companion summaryListCompanion = VideoSummaryListFragment.Companion;
                VideoSummaryListFragment videoSummaryListFragment = (VideoSummaryListFragment) target;
                Intrinsics.checkNotNullParameter(videoSummaryListFragment, "this$0");
                ComponentActivity listHostActivity = videoSummaryListFragment.getActivity();
                if (listHostActivity != null) {
                    // Same attached-only back press as case 0.
                    listHostActivity.onBackPressed();
                }
                return;
            case 21:
                VideoSummarySettingsFragment.Companion summarySettingsCompanion = VideoSummarySettingsFragment.Companion;
                VideoSummarySettingsFragment videoSummarySettingsFragment = (VideoSummarySettingsFragment) target;
                Intrinsics.checkNotNullParameter(videoSummarySettingsFragment, "this$0");
                // Row 0 is the noon option and row 1 the afternoon option; the preselected index
                // below refers to this order.
                String[] summaryTimes = {videoSummarySettingsFragment.getString(R.string.cry_detection_notification_every_noon), videoSummarySettingsFragment.getString(R.string.cry_detection_notification_two_to_four_pm)};
                List schedules = (List) videoSummarySettingsFragment.getViewModel().getSchedules().getValue();
                if (schedules != null) {
                    // An empty list leaves list null, so it is treated the same as a missing
                    // value.
                    if (!schedules.isEmpty()) {
                        list = schedules;
                    }
                    if (list != null) {
                        VideoSummarySchedule videoSummarySchedule = (VideoSummarySchedule) list.get(0);
                        if (videoSummarySchedule != null) {
                            // Only the first schedule's enable flag picks the row: enabled gives
                            // 0, disabled gives 1. Example: schedules holding one disabled entry
                            // gives checkedItem 1; a null, empty or null-first list keeps 0.
                            checkedItem = !videoSummarySchedule.getEnable() ? 1 : 0;
                        }
                    }
                }
                // The choice made in the dialog is handled by DialogClickHandler with kind 14
                // bound to the same fragment; this case only builds and shows the dialog.
                new AlertDialog.Builder(videoSummarySettingsFragment.requireContext()).setTitle(videoSummarySettingsFragment.requireContext().getString(R.string.summary_time)).setSingleChoiceItems((CharSequence[]) summaryTimes, checkedItem, new DialogClickHandler(videoSummarySettingsFragment, 14)).create().show();
                return;
            case 22:
                int radioButtonDefault = SettingItemCustomRadioButton.DEFAULT_VALUE;
                SettingItemCustomRadioButton settingItemCustomRadioButton = (SettingItemCustomRadioButton) target;
                Intrinsics.checkNotNullParameter(settingItemCustomRadioButton, "this$0");
                SettingItemCustomRadioButton.OnSettingItemListener onSettingItemListener = settingItemCustomRadioButton.getSettingItemListener();
                // The listener is optional; with none set the tap is ignored.
                if (onSettingItemListener != null) {
                    onSettingItemListener.onItemClick();
                    return;
                }
                return;
            case 23:
                SearchView searchView = (SearchView) target;
                // Hiding starts only from a visible or showing state, so taps during or after a
                // hide do not restart the animation; hide() checks that itself.
                searchView.hide();
                return;
            default:
                android.widget.EditText passwordField = (android.widget.EditText) target;
                // Both null checks guard the same field.
                TextView textView = passwordField;
                if (textView != null) {
                    // Saved before changing the transformation method because that change can move
                    // the cursor; a value of -1 means no selection.
                    int selectionEnd = textView.getSelectionEnd();
                    TextView textView2 = passwordField;
                    if (textView2 != null && (textView2.getTransformationMethod() instanceof PasswordTransformationMethod)) {
                        // 1 means the text is currently masked, so it will be revealed; 0 means it
                        // is visible, so masking is applied.
                        checkedItem = 1;
                    }
                    if (checkedItem != 0) {
                        // A null transformation method shows the raw characters; the shared
                        // PasswordTransformationMethod instance hides them again. Example: a
                        // masked field is revealed on one tap and masked again on the next.
                        passwordField.setTransformationMethod(null);
                    } else {
                        passwordField.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    }
                    if (selectionEnd >= 0) {
                        // Puts the cursor back at its old end position, skipped when there was no
                        // selection.
                        passwordField.setSelection(selectionEnd);
                    }
                }
                return;
        }
    }

    /**
     * kind is not validated. Any value outside 0–23 falls to the default branch and casts `target`
     * to an EditText whose password masking it toggles.
     */
    public ClickDispatcher(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }
}
