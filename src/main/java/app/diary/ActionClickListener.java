/*
 * Routes clicks from many unrelated screens through one View.OnClickListener. Each instance pairs
 * a kind number with the object that kind acts on. onClick switches on that number, casts the
 * target to the type the kind expects and runs one short action: navigating up or to a
 * destination, dismissing a dialog, finishing or backing out of an activity, opening a web page in
 * a browser, or showing a duration chooser. Nothing checks at construction that the kind and
 * target match, so a wrong pairing only shows up as a ClassCastException when the view is clicked.
 */
package app.diary;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.activity.ComponentActivity;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentManager;

import androidx.core.content.ContextCompat;
import app.family.adapters.DiaryViewHolder;
import app.homepage.actions.AiAlbumGuideDialogFragment;
import app.homepage.actions.InfoDialogFragment;
import app.settings.CameraSubscription;
import app.settings.SubscriptionAdapter;
import kotlin.NoWhenBranchMatchedException;
import kotlin.Pair;
import androidx.core.app.BundleCompat;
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
import com.google.android.exoplayer2.ui.StyledPlayerControlView;
import com.teltavio.lollipop.databinding.TwoFactorAccountBinding;
import kotlin.jvm.internal.Intrinsics;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import androidx.core.os.BundleKt;
import androidx.navigation.fragment.NavHostFragment;
import com.teltavio.lollipop.config.AppConfig;

public final class ActionClickListener implements View.OnClickListener {
    /**
     * Selects which branch of onClick runs; it is fixed at construction, so one instance performs
     * the same action on every click.
     */
    public final int clickId;
    /**
     * The object the chosen branch acts on; its runtime type must match the cast in that branch,
     * e.g. kind 0 needs a ComingSoonFragment and kind 9 a TwoFactorAccountBinding rather than a
     * fragment.
     */
    public final Object target;

    /**
     * Target comes first and kind second, and neither is validated here.
     */
    public ActionClickListener(Object value, int i) {
        this.clickId = i;
        this.target = value;
    }

    @Override
    public final void onClick(View v) {
        // Most branches pass the cast target to checkNotNullParameter first, so a null target
        // fails with NullPointerException before any action runs.
        switch (this.clickId) {
            case 0:
                ComingSoonFragment comingSoonFragment = (ComingSoonFragment) this.target;
                Intrinsics.checkNotNullParameter(comingSoonFragment, "this$0");
                // Pops the coming-soon screen off the navigation back stack, returning to whatever
                // destination opened it.
                NavHostFragment.findNavController(comingSoonFragment).navigateUp();
                return;
            case 1:
                DiaryStatusDialogFragment diaryStatusDialogFragment = (DiaryStatusDialogFragment) this.target;
                Intrinsics.checkNotNullParameter(diaryStatusDialogFragment, "this$0");
                int status = diaryStatusDialogFragment.getStatus();
                int mapping = status;
                int actionId = R.id.action_diaryFragment_to_subscriptionFragment;
                // Status 1 or 2 keeps the subscription destination and status 3 sets actionId to
                // -1 so no navigation happens. Any other status throws
                // NoWhenBranchMatchedException before dismiss is reached, which leaves the dialog
                // open.
                switch (mapping) {
                    case 1:
                    case 2:
                        break;
                    case 3:
                        actionId = -1;
                        break;
                    default:
                        throw new NoWhenBranchMatchedException();
                }
                if (actionId != -1) {
                    // Uses the navigation controller of the fragment the dialog returns from
                    // getFragment, not one found from the dialog itself.
                    NavHostFragment.findNavController(diaryStatusDialogFragment.getFragment()).navigate(actionId, null, null);
                }
                // Dismissal follows the optional navigation, so for status 1, 2 and 3 the dialog
                // closes whether or not it navigated.
                diaryStatusDialogFragment.dismiss();
                return;
            case 2:
                DiaryListState diaryListState = (DiaryListState) this.target;
                Intrinsics.checkNotNullParameter(diaryListState, "this$0");
                // Delegates fully to the list state, which decides how to reach the subscription
                // screen.
                diaryListState.navigateToSubscription();
                return;
            case 3:
                RemoveBabyInfoFragment removeBabyInfoFragment = (RemoveBabyInfoFragment) this.target;
                Intrinsics.checkNotNullParameter(removeBabyInfoFragment, "this$0");
                NavHostFragment.findNavController(removeBabyInfoFragment).navigateUp();
                return;
            case 4:
                final DiaryViewHolder diaryViewHolder = (DiaryViewHolder) this.target;
                Intrinsics.checkNotNullParameter(diaryViewHolder, "this$0");
                // A holder may have no diary bound; then the listener is not told and this row is
                // not marked selected, but the loop below still clears the other rows.
                FamilyDiary familyDiary = diaryViewHolder.getDiary();
                if (familyDiary != null) {
                    // Reports the diary with the holder's current adapter position, which
                    // RecyclerView gives as NO_POSITION (-1) while the row is being removed or not
                    // yet laid out.
                    diaryViewHolder.getListener().onItemClicked(familyDiary, diaryViewHolder.getBindingAdapterPosition());
                    diaryViewHolder.showSelection();
                }
                // Keeps selection single across the shared observers map. Every registered holder
                // whose hashCode differs from the clicked one hides its selection. For example,
                // with holders A, B and C registered and A clicked, A shows its selection while B
                // and C clear theirs.
                for (Map.Entry entry : diaryViewHolder.getObservers().entrySet()) {
                    final DiaryViewHolder value = (DiaryViewHolder) entry.getValue();
                    if (value.hashCode() != diaryViewHolder.hashCode()) {
                        value.hideSelection();
                    }
                }
                return;
            case 5:
                InfoDialogFragment infoDialogFragment = (InfoDialogFragment) this.target;
                Intrinsics.checkNotNullParameter(infoDialogFragment, "this$0");
                // Dismisses first and runs the close callback afterwards, so the callback runs
                // with the dialog already closing.
                infoDialogFragment.dismiss();
                infoDialogFragment.getOnCloseButtonClicked().invoke();
                return;
            case 6:
                final AiAlbumGuideDialogFragment aiAlbumGuideDialogFragment = (AiAlbumGuideDialogFragment) this.target;
                AiAlbumGuideDialogFragment.Companion guideCompanion = AiAlbumGuideDialogFragment.Companion;
                Intrinsics.checkNotNullParameter(aiAlbumGuideDialogFragment, "this$0");
                // Only closes the guide; unlike kind 5, no callback follows.
                aiAlbumGuideDialogFragment.dismiss();
                return;
            case 7:
                NavHostFragment.findNavController((FirstFragment) this.target).navigate(R.id.action_firstFragment_to_loginFragment, null, null);
                return;
            case 8:
                final LoginOtpVerificationFragment loginOtpVerificationFragment = (LoginOtpVerificationFragment) this.target;
                Intrinsics.checkNotNullParameter(loginOtpVerificationFragment, "this$0");
                // The contact page address is read from app configuration under the key
                // contact_url rather than fixed in this class.
                String contactUrl = AppConfig.getInstance().getString("contact_url");
                Intent contactIntent = new Intent("android.intent.action.VIEW");
                // Adding the Custom Tabs session extra, even with a null binder, marks the intent
                // as a Custom Tabs request, so a browser that supports them may show the page as a
                // custom tab. The instant-apps extra lets an installed instant app take the link.
                Bundle contactBundle = new Bundle();
                BundleCompat.putBinder(contactBundle, "android.support.customtabs.extra.SESSION", null);
                contactIntent.putExtras(contactBundle);
                contactIntent.putExtra("android.support.customtabs.extra.EXTRA_ENABLE_INSTANT_APPS", true);
                contactIntent.setData(Uri.parse(contactUrl));
                // requireContext throws IllegalStateException if the fragment is detached when the
                // click arrives, and startActivity throws ActivityNotFoundException if no
                // installed app can view the URL.
                loginOtpVerificationFragment.requireContext().startActivity(contactIntent, null);
                return;
            case 9:
                TwoFactorAccountBinding twoFactorAccountBinding = (TwoFactorAccountBinding) this.target;
                Intrinsics.checkNotNullParameter(twoFactorAccountBinding, "$this_initView");
                // Clears the password field of the two-factor account form; here the target is the
                // view binding, not a fragment.
                twoFactorAccountBinding.tietPassword.setText("");
                return;
            case 10:
                TwoFactorAccountVerificationFragment twoFactorAccountVerificationFragment = (TwoFactorAccountVerificationFragment) this.target;
                Intrinsics.checkNotNullParameter(twoFactorAccountVerificationFragment, "this$0");
                // Finishes the whole host activity instead of navigating up, which leaves the
                // two-factor flow entirely.
                twoFactorAccountVerificationFragment.requireActivity().finish();
                return;
            case 11:
                TwoFactorOtpVerificationFragment twoFactorOtpVerificationFragment = (TwoFactorOtpVerificationFragment) this.target;
                Intrinsics.checkNotNullParameter(twoFactorOtpVerificationFragment, "this$0");
                NavHostFragment.findNavController(twoFactorOtpVerificationFragment).navigateUp();
                return;
            case 12:
                TwoFactorTurnOnGuideFragment twoFactorTurnOnGuideFragment = (TwoFactorTurnOnGuideFragment) this.target;
                Intrinsics.checkNotNullParameter(twoFactorTurnOnGuideFragment, "this$0");
                // Advances from the turn-on guide to the account verification destination.
                NavHostFragment.findNavController(twoFactorTurnOnGuideFragment).navigate(R.id.action_twoFactorTurnOnGuide_to_twoFactorAccountVerification, null, null);
                return;
            case 13:
                BackgroundPlaySettingFragment backgroundPlaySettingFragment = (BackgroundPlaySettingFragment) this.target;
                Intrinsics.checkNotNullParameter(backgroundPlaySettingFragment, "this$0");
                // getActivity returns null once the fragment is detached; then the click is
                // ignored instead of failing.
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
                // Builds the language parameter from the default locale, e.g. lang=en when the
                // device language is English.
                String format = String.format("lang=%s", Arrays.copyOf(new Object[]{Locale.getDefault().getLanguage()}, 1));
                Intrinsics.checkNotNullExpressionValue(format, "format(format, *args)");
                // Campaign parameters are constant:
                // utm_source=android&utm_medium=banner&utm_campaign=care_info.
                String format2 = String.format("utm_source=android&utm_medium=%s&utm_campaign=%s", Arrays.copyOf(new Object[]{"banner", "care_info"}, 2));
                Intrinsics.checkNotNullExpressionValue(format2, "format(format, *args)");
                // Joins the base address, '?', the language part, '&' and the campaign part,
                // giving base?lang=en&utm_source=android&utm_medium=banner&utm_campaign=care_info
                // for an English locale; the base carries no query of its own, so '?' is the first
                // separator.
                StringBuilder sb = new StringBuilder();
                sb.append("https://www.vendor.example/care");
                sb.append('?');
                sb.append(format);
                sb.append('&');
                sb.append(format2);
                String sb2 = sb.toString();
                Intrinsics.checkNotNullExpressionValue(sb2, "StringBuilder().apply {\n\u2026 entry))\n    }.toString()");
                // Same Custom Tabs style view intent as kind 8, but it is started from the
                // activity itself, so no fragment attachment is involved.
                Intent careIntent = new Intent("android.intent.action.VIEW");
                Bundle careBundle = new Bundle();
                BundleCompat.putBinder(careBundle, "android.support.customtabs.extra.SESSION", null);
                careIntent.putExtras(careBundle);
                careIntent.putExtra("android.support.customtabs.extra.EXTRA_ENABLE_INSTANT_APPS", true);
                careIntent.setData(Uri.parse(sb2));
                ContextCompat.startActivity(lollipopCareActivity, careIntent, null);
                return;
            case 15:
                NotificationSettingFragment notificationSettingFragment = (NotificationSettingFragment) this.target;
                Intrinsics.checkNotNullParameter(notificationSettingFragment, "this$0");
                // Same detach guard as kind 13: a fragment without an activity ignores the click.
                ComponentActivity activity2 = notificationSettingFragment.getActivity();
                if (activity2 != null) {
                    activity2.onBackPressed();
                    return;
                }
                return;
            case 16:
                SessionManagerActivity sessionManagerActivity = (SessionManagerActivity) this.target;
                Intrinsics.checkNotNullParameter(sessionManagerActivity, "this$0");
                // Delegates to the activity's own back handling.
                sessionManagerActivity.onBackPressed();
                return;
            case 17:
                SubscriptionAdapter.SubscriptionViewHolder subscriptionViewHolder = (SubscriptionAdapter.SubscriptionViewHolder) this.target;
                Intrinsics.checkNotNullParameter(subscriptionViewHolder, "this$0");
                // A holder with no bound subscription ignores the click.
                CameraSubscription cameraSubscription = subscriptionViewHolder.subscription;
                if (cameraSubscription != null) {
                    // Passes the camera id under CAMERA_ID. The fragment is given by class, so the
                    // FragmentManager creates it and attaches these arguments.
                    Bundle arguments = BundleKt.bundleOf(new Pair[]{new Pair<>("CAMERA_ID", cameraSubscription.cameraId)});
                    FragmentManager fragmentManager = subscriptionViewHolder.fragmentManager;
                    // Replaces whatever occupies the camera container without adding the change to
                    // the back stack. commit is asynchronous, so the new fragment appears after
                    // this click handler returns.
                    fragmentManager.beginTransaction()
                            .setReorderingAllowed(true)
                            .replace(R.id.camera_activity_container, SubscriptionManageFragment.class, arguments)
                            .commit();
                    return;
                }
                return;
            case 18:
                VideoSummarySettingsFragment videoSummarySettingsFragment = (VideoSummarySettingsFragment) this.target;
                VideoSummarySettingsFragment.Companion summaryCompanion = VideoSummarySettingsFragment.Companion;
                Intrinsics.checkNotNullParameter(videoSummarySettingsFragment, "this$0");
                // The two choice labels: index 0 stands for 30 and index 1 for 60.
                String[] stringArray = new String[]{"30", "60"};
                // The LiveData value is null before the view model has emitted any schedules.
                List<VideoSummarySchedule> scheduleList = (List<VideoSummarySchedule>) videoSummarySettingsFragment.getViewModel().getSchedules().getValue();
                int checkedItem = 0;
                // An empty list is turned into null, so a missing list and an empty list both keep
                // the default choice, index 0.
                if (scheduleList != null && !(!scheduleList.isEmpty())) {
                    scheduleList = null;
                }
                if (scheduleList != null) {
                    // Only the first schedule decides the preselected row. A null entry or a
                    // duration of 30 selects index 0, and any other duration, such as 60 or 45,
                    // selects index 1.
                    VideoSummarySchedule videoSummarySchedule = scheduleList.get(0);
                    if (videoSummarySchedule == null || videoSummarySchedule.getDuration() == 30) {
                        checkedItem = 0;
                    } else {
                        checkedItem = 1;
                    }
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(videoSummarySettingsFragment.requireContext());
                // Title is the duration label followed by the minutes label in parentheses; with
                // labels Duration and minutes it reads "Duration (minutes)".
                String format3 = String.format("%s (%s)", Arrays.copyOf(new Object[]{videoSummarySettingsFragment.getString(R.string.setting_video_summary_duration), videoSummarySettingsFragment.getString(R.string.minutes)}, 2));
                Intrinsics.checkNotNullExpressionValue(format3, "format(format, *args)");
                // Taps on a choice go to DialogActionListener kind 16 bound to this fragment. The
                // dialog is built and shown in one chain, and no reference to it is kept.
                builder.setTitle(format3).setSingleChoiceItems((CharSequence[]) stringArray, checkedItem, new DialogActionListener(videoSummarySettingsFragment, 16)).create().show();
                return;
            // The remaining kinds were library listeners (ExoPlayer's track and settings rows,
            // Material's search and text-field end icons) that the shrinker merged into this
            // class; those libraries keep their own listeners, so nothing here constructs them.
            default:
                // Any kind outside 0 to 18 does nothing.
                return;
        }
    }
}
