package app.diary;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.activity.ComponentActivity;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentManager;

import activityutil.ActivityLauncher;
import app.db.SignalStateMapper;
import app.family.adapters.DiaryViewHolder;
import app.homepage.actions.AiAlbumGuideDialogFragment;
import app.homepage.actions.InfoDialogFragment;
import app.settings.CameraSubscription;
import app.settings.SubscriptionAdapter;
import base.IllegalStateBranch;
import base.Pair2;
import bundleutil.BundleUtils;
import camerasettings.DialogActionListener;
import camerasettings.SubscriptionManageFragment;
import com.teltavio.lollipop.R;
import com.teltavio.lollipop.data.FamilyDiary;
import com.teltavio.lollipop.data.VideoSummarySchedule;
import com.teltavio.lollipop.ui.fragment.familycompanion.ComingSoonFragment;
import com.teltavio.lollipop.ui.fragment.familycompanion.RemoveBabyInfoFragment;
import com.teltavio.lollipop.ui.fragment.startpage.FirstFragment;
import com.teltavio.lollipop.ui.fragment.startpage.LoginOtpVerificationFragment;
import com.teltavio.lollipop.ui.fragment.twofactorauthentication.TwoFactorAccountVerificationFragment;
import com.teltavio.lollipop.ui.fragment.twofactorauthentication.TwoFactorOtpVerificationFragment;
import com.teltavio.lollipop.ui.fragment.twofactorauthentication.TwoFactorTurnOnGuideFragment;
import com.teltavio.lollipop.usersettings.BackgroundPlaySettingFragment;
import com.teltavio.lollipop.usersettings.LollipopCareActivity;
import com.teltavio.lollipop.usersettings.NotificationSettingFragment;
import com.teltavio.lollipop.usersettings.SessionManagerActivity;
import com.teltavio.lollipop.videosummary.VideoSummarySettingsFragment;
import com.bumptech.glide.f_2;
import com.bumptech.glide.g_2;
import com.google.android.exoplayer2.ui.StyledPlayerControlView;
import databinding.TwoFactorAccountBinding;
import intrinsics.Intrinsics;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Shared click listener; clickId selects the branch, and target must match the type that branch
 * casts to. Ids above 20 use the default branch.
 */
public final class ActionClickListener implements View.OnClickListener {
    public final int clickId;
    public final Object target;

    public ActionClickListener(Object value, int i) {
        this.clickId = i;
        this.target = value;
    }

    @Override
    public final void onClick(View v) {
        switch (this.clickId) {
            case 0:
                ComingSoonFragment comingSoonFragment = (ComingSoonFragment) this.target;
                int i = ComingSoonFragment.$stable;
                Intrinsics.checkNotNullParameter(comingSoonFragment, "this$0");
                g_2.z(comingSoonFragment).n();
                return;
            case 1:
                DiaryStatusDialogFragment diaryStatusDialogFragment = (DiaryStatusDialogFragment) this.target;
                int statusStable = DiaryStatusDialogFragment.$stable;
                Intrinsics.checkNotNullParameter(diaryStatusDialogFragment, "this$0");
                int status = diaryStatusDialogFragment.status;
                // The status is mapped to a branch index. Indexes 1 and 2 navigate with the fixed
                // action id. Index 3 sets -1, which means close without navigating. Any other
                // index throws before dismiss, so the dialog stays open.
                int mapping = DiaryStatusDialogFragment.WhenMappings.$EnumSwitchMapping$0[SignalStateMapper.ordinal(status)];
                int actionId = 2131361881;
                switch (mapping) {
                    case 1:
                    case 2:
                        break;
                    case 3:
                        actionId = -1;
                        break;
                    default:
                        throw new IllegalStateBranch();
                }
                if (actionId != -1) {
                    // Navigation uses the controller of the fragment held by the dialog, not the
                    // dialog itself.
                    g_2.z(diaryStatusDialogFragment.fragment).l(actionId, null, null);
                }
                diaryStatusDialogFragment.dismiss();
                return;
            case 2:
                DiaryListState diaryListState = (DiaryListState) this.target;
                Intrinsics.checkNotNullParameter(diaryListState, "this$0");
                diaryListState.navigateToSubscription();
                return;
            case 3:
                RemoveBabyInfoFragment removeBabyInfoFragment = (RemoveBabyInfoFragment) this.target;
                int removeBabyStable = RemoveBabyInfoFragment.$stable;
                Intrinsics.checkNotNullParameter(removeBabyInfoFragment, "this$0");
                g_2.z(removeBabyInfoFragment).n();
                return;
            case 4:
                final DiaryViewHolder diaryViewHolder = (DiaryViewHolder) this.target;
                int viewHolderStable = DiaryViewHolder.$stable;
                Intrinsics.checkNotNullParameter(diaryViewHolder, "this$0");
                FamilyDiary familyDiary = diaryViewHolder.diary;
                if (familyDiary != null) {
                    // The listener is told about the click before the selection highlight changes.
                    // A holder without a diary skips both steps.
                    diaryViewHolder.listener.onDiaryClicked(familyDiary, diaryViewHolder.k());
                    diaryViewHolder.showSelection();
                }
                // Every other observed holder is un-highlighted, even when this holder has no
                // diary. Holders are compared by hashCode, so two holders with equal hash codes
                // would both keep their state.
                for (Map.Entry entry : diaryViewHolder.observers.entrySet()) {
                    final DiaryViewHolder value = (DiaryViewHolder) entry.getValue();
                    if (value.hashCode() != diaryViewHolder.hashCode()) {
                        value.hideSelection();
                    }
                }
                return;
            case 5:
                InfoDialogFragment infoDialogFragment = (InfoDialogFragment) this.target;
                InfoDialogFragment.Companion companion = InfoDialogFragment.Companion;
                Intrinsics.checkNotNullParameter(infoDialogFragment, "this$0");
                infoDialogFragment.dismiss();
                // The dialog is dismissed before the close callback runs, the reverse of the order
                // in the other dialog branch.
                infoDialogFragment.onCloseButtonClicked.invoke();
                return;
            case 6:
                final AiAlbumGuideDialogFragment aiAlbumGuideDialogFragment = (AiAlbumGuideDialogFragment) this.target;
                AiAlbumGuideDialogFragment.Companion guideCompanion = AiAlbumGuideDialogFragment.Companion;
                Intrinsics.checkNotNullParameter(aiAlbumGuideDialogFragment, "this$0");
                aiAlbumGuideDialogFragment.dismiss();
                return;
            case 7:
                g_2.z((FirstFragment) this.target).l(R.id.action_firstFragment_to_loginFragment, null, null);
                return;
            case 8:
                final LoginOtpVerificationFragment loginOtpVerificationFragment = (LoginOtpVerificationFragment) this.target;
                int loginOtpStable = LoginOtpVerificationFragment.$stable;
                Intrinsics.checkNotNullParameter(loginOtpVerificationFragment, "this$0");
                // The link is looked up by the key "contact_url". Its intent carries the Custom
                // Tabs session extra, with a null binder, and the instant-apps flag.
                String contactUrl = f_2.p0().d("contact_url");
                Intent contactIntent = new Intent("android.intent.action.VIEW");
                Bundle contactBundle = new Bundle();
                BundleUtils.putBinder(contactBundle, "android.support.customtabs.extra.SESSION", null);
                contactIntent.putExtras(contactBundle);
                contactIntent.putExtra("android.support.customtabs.extra.EXTRA_ENABLE_INSTANT_APPS", true);
                android.support.v4.media.c_2.k(contactUrl, contactIntent, loginOtpVerificationFragment.requireContext(), contactIntent, null);
                return;
            case 9:
                TwoFactorAccountBinding twoFactorAccountBinding = (TwoFactorAccountBinding) this.target;
                int accountBindingStable = TwoFactorAccountVerificationFragment.$stable;
                Intrinsics.checkNotNullParameter(twoFactorAccountBinding, "$this_initView");
                twoFactorAccountBinding.inputField.setText("");
                return;
            case 10:
                TwoFactorAccountVerificationFragment twoFactorAccountVerificationFragment = (TwoFactorAccountVerificationFragment) this.target;
                int accountStable = TwoFactorAccountVerificationFragment.$stable;
                Intrinsics.checkNotNullParameter(twoFactorAccountVerificationFragment, "this$0");
                twoFactorAccountVerificationFragment.requireActivity().finish();
                return;
            case 11:
                TwoFactorOtpVerificationFragment twoFactorOtpVerificationFragment = (TwoFactorOtpVerificationFragment) this.target;
                int otpStable = TwoFactorOtpVerificationFragment.$stable;
                Intrinsics.checkNotNullParameter(twoFactorOtpVerificationFragment, "this$0");
                g_2.z(twoFactorOtpVerificationFragment).n();
                return;
            case 12:
                TwoFactorTurnOnGuideFragment twoFactorTurnOnGuideFragment = (TwoFactorTurnOnGuideFragment) this.target;
                int turnOnStable = TwoFactorTurnOnGuideFragment.$stable;
                Intrinsics.checkNotNullParameter(twoFactorTurnOnGuideFragment, "this$0");
                g_2.z(twoFactorTurnOnGuideFragment).l(R.id.action_twoFactorTurnOnGuide_to_twoFactorAccountVerification, null, null);
                return;
            case 13:
                BackgroundPlaySettingFragment backgroundPlaySettingFragment = (BackgroundPlaySettingFragment) this.target;
                int backgroundPlayStable = BackgroundPlaySettingFragment.$stable;
                Intrinsics.checkNotNullParameter(backgroundPlaySettingFragment, "this$0");
                // getActivity() is null once the fragment is detached; the back action is then
                // skipped.
                ComponentActivity activity = backgroundPlaySettingFragment.getActivity();
                if (activity != null) {
                    activity.onBackPressed();
                    return;
                }
                return;
            case 14:
                LollipopCareActivity lollipopCareActivity = (LollipopCareActivity) this.target;
                LollipopCareActivity.Companion careCompanion = LollipopCareActivity.Companion;
                Intrinsics.checkNotNullParameter(lollipopCareActivity, "this$0");
                // The query is built from the device language. For "en" it becomes
                // "?lang=en&utm_source=android&utm_medium=banner&utm_campaign=care_info".
                String format = String.format("lang=%s", Arrays.copyOf(new Object[]{Locale.getDefault().getLanguage()}, 1));
                Intrinsics.checkNotNullExpressionValue(format, "format(format, *args)");
                String format2 = String.format("utm_source=android&utm_medium=%s&utm_campaign=%s", Arrays.copyOf(new Object[]{"banner", "care_info"}, 2));
                Intrinsics.checkNotNullExpressionValue(format2, "format(format, *args)");
                StringBuilder sb = new StringBuilder();
                sb.append("https://www.vendor.example/care");
                sb.append('?');
                sb.append(format);
                sb.append('&');
                sb.append(format2);
                String sb2 = sb.toString();
                Intrinsics.checkNotNullExpressionValue(sb2, "StringBuilder().apply {\n\u2026 entry))\n    }.toString()");
                Intent careIntent = new Intent("android.intent.action.VIEW");
                Bundle careBundle = new Bundle();
                BundleUtils.putBinder(careBundle, "android.support.customtabs.extra.SESSION", null);
                careIntent.putExtras(careBundle);
                careIntent.putExtra("android.support.customtabs.extra.EXTRA_ENABLE_INSTANT_APPS", true);
                careIntent.setData(Uri.parse(sb2));
                ActivityLauncher.startActivity(lollipopCareActivity, careIntent, null);
                return;
            case 15:
                NotificationSettingFragment notificationSettingFragment = (NotificationSettingFragment) this.target;
                int notificationStable = NotificationSettingFragment.$stable;
                Intrinsics.checkNotNullParameter(notificationSettingFragment, "this$0");
                ComponentActivity activity2 = notificationSettingFragment.getActivity();
                if (activity2 != null) {
                    activity2.onBackPressed();
                    return;
                }
                return;
            case 16:
                SessionManagerActivity sessionManagerActivity = (SessionManagerActivity) this.target;
                int sessionStable = SessionManagerActivity.$stable;
                Intrinsics.checkNotNullParameter(sessionManagerActivity, "this$0");
                sessionManagerActivity.onBackPressed();
                return;
            case 17:
                SubscriptionAdapter.SubscriptionViewHolder subscriptionViewHolder = (SubscriptionAdapter.SubscriptionViewHolder) this.target;
                int subscriptionStable = SubscriptionAdapter.SubscriptionViewHolder.$stable;
                Intrinsics.checkNotNullParameter(subscriptionViewHolder, "this$0");
                CameraSubscription cameraSubscription = subscriptionViewHolder.subscription;
                if (cameraSubscription != null) {
                    // Opens the manage screen for this camera, passing its id under "CAMERA_ID",
                    // in camera_activity_container. A holder with no subscription ignores the tap.
                    Bundle arguments = g_2.f(new Pair2[]{new Pair2<>("CAMERA_ID", cameraSubscription.cameraId)});
                    FragmentManager fragmentManager = subscriptionViewHolder.fragmentManager;
                    androidx.fragment.app.a_2 transaction = new androidx.fragment.app.a_2(fragmentManager);
                    transaction.r = true;
                    transaction.g(R.id.camera_activity_container, transaction.e(SubscriptionManageFragment.class, arguments), null);
                    transaction.d();
                    return;
                }
                return;
            case 18:
                VideoSummarySettingsFragment videoSummarySettingsFragment = (VideoSummarySettingsFragment) this.target;
                VideoSummarySettingsFragment.Companion summaryCompanion = VideoSummarySettingsFragment.Companion;
                Intrinsics.checkNotNullParameter(videoSummarySettingsFragment, "this$0");
                // The choices are index 0 for "30" and index 1 for "60".
                String[] stringArray = new String[]{"30", "60"};
                List<VideoSummarySchedule> scheduleList = (List<VideoSummarySchedule>) videoSummarySettingsFragment.getViewModel().schedules.d();
                int checkedItem = 0;
                // An empty schedule list is treated like a missing one, so the preselected choice
                // stays 0.
                if (scheduleList != null && !(!scheduleList.isEmpty())) {
                    scheduleList = null;
                }
                if (scheduleList != null) {
                    VideoSummarySchedule videoSummarySchedule = scheduleList.get(0);
                    // Only the first schedule counts. A null entry or a duration of 30 selects 0;
                    // any other duration, such as 60 or 45, selects 1.
                    if (videoSummarySchedule == null || videoSummarySchedule.getDuration() == 30) {
                        checkedItem = 0;
                    } else {
                        checkedItem = 1;
                    }
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(videoSummarySettingsFragment.requireContext());
                // The title reads "<duration label> (<minutes label>)". The chosen item is handled
                // by DialogActionListener with id 16.
                String format3 = String.format("%s (%s)", Arrays.copyOf(new Object[]{videoSummarySettingsFragment.getString(R.string.setting_video_summary_duration), videoSummarySettingsFragment.getString(R.string.minutes)}, 2));
                Intrinsics.checkNotNullExpressionValue(format3, "format(format, *args)");
                builder.setTitle(format3).setSingleChoiceItems((CharSequence[]) stringArray, checkedItem, new DialogActionListener(videoSummarySettingsFragment, 16)).create().show();
                return;
            case 19:
                StyledPlayerControlView.a((StyledPlayerControlView) this.target);
                return;
            case 20:
                StyledPlayerControlView.f_2 settingsViewHolder = (StyledPlayerControlView.f_2) this.target;
                StyledPlayerControlView styledPlayerControlView = settingsViewHolder.this$0;
                // Row 0 opens the C0 panel and row 1 opens the I0 panel. Any other row just closes
                // the settings popup.
                int position = settingsViewHolder.j();
                if (position == 0) {
                    styledPlayerControlView.f(styledPlayerControlView.C0);
                    return;
                } else if (position == 1) {
                    styledPlayerControlView.f(styledPlayerControlView.I0);
                    return;
                } else {
                    styledPlayerControlView.D0.dismiss();
                    return;
                }
            default:
                ((com.google.android.material.textfield.j_2) this.target).w();
                return;
        }
    }
}
