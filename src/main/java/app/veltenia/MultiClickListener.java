/*
 * Acts as one click listener for many screens: the constructor pairs a target object with a
 * caseIndex, and onClick casts the target to the type that index expects, then runs that screen's
 * action. Most actions move the user: navigation-graph moves with arguments, navigateUp, finishing
 * the host activity, or opening system settings or a web page. The rest dismiss a popup or dialog
 * or forward the click to a listener held by the target. The index alone decides the cast, so an
 * index paired with the wrong target type fails with ClassCastException.
 */
package app.veltenia;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.PopupWindow;

import androidx.activity.ComponentActivity;
import androidx.fragment.app.FragmentManager;

import app.baby.select.AddItemViewHolder;
import app.diary.CameraActionSheet;
import app.diary.CameraActionSheet.FirstActionHandler;
import app.diary.DiaryListState;
import app.diary.DiaryPagerPresenter;
import app.homepage.actions.AiAlbumGuideDialogFragment;
import app.homepage.actions.TextInputDialog;
import app.settings.AlarmDelayDialog;
import app.settings.RingtonePickerFragment;
import com.teltavio.lollipop.MainActivity;
import com.teltavio.lollipop.data.VideoSummary;
import com.teltavio.lollipop.veltenia.SleepReportFragment;
import com.teltavio.lollipop.ui.customview.LollipopToolbar;
import com.teltavio.lollipop.ui.fragment.albumpage.timeline.PelvoTraFragment;
import com.teltavio.lollipop.ui.fragment.obvetia.ObveTiaFragment;
import com.teltavio.lollipop.ui.fragment.common.MideNixFragment;
import com.teltavio.lollipop.ui.fragment.common.BabyRemovalFragment;
import com.teltavio.lollipop.ui.fragment.familycompanion.AiDiaryCreationFragment;
import com.teltavio.lollipop.ui.fragment.familycompanion.AiDiaryEarnPointTutorialFragment;
import com.teltavio.lollipop.ui.fragment.familycompanion.DiaryFragment;
import com.teltavio.lollipop.ui.fragment.familycompanion.EditBabyInfoFragment;
import com.teltavio.lollipop.ui.fragment.familycompanion.PhraseDetailFragment;
import com.teltavio.lollipop.ui.fragment.familycompanion.SavedPhrasesFragment;
import com.teltavio.lollipop.ui.fragment.startpage.LoginFragment;
import com.teltavio.lollipop.ui.fragment.startpage.SignUpFragment;
import com.teltavio.lollipop.ui.fragment.twofactorauthentication.TwoFactorOtpVerificationFragment;
import com.teltavio.lollipop.ui.fragment.twofactorauthentication.TwoFactorTurnOnGuideFragment;
import com.teltavio.lollipop.usersettings.BackgroundPlaySettingFragment;
import com.teltavio.lollipop.usersettings.DataAnalyticsActivity;
import com.teltavio.lollipop.usersettings.UserSettingActivity;
import com.teltavio.lollipop.videosummary.VideoSummarySettingsFragment;
import com.teltavio.lollipop.widget.SettingItemLoginTrackerButton;
import androidx.core.os.BundleKt;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.navigation.fragment.NavHostFragment;
import com.teltavio.lollipop.config.AppConfig;
import com.teltavio.lollipop.R;

public final class MultiClickListener implements View.OnClickListener {
    public final Object target;
    /**
     * Values 0 to 28 pick a listed case, and any other value falls to default, which expects a
     * SettingItemLoginTrackerButton.
     */
    public final int caseIndex;

    public MultiClickListener(Object target, int caseIndex) {
        this.caseIndex = caseIndex;
        this.target = target;
    }

    @Override
    public final void onClick(View v) {
        switch (this.caseIndex) {
            case 0: {
                SleepReportFragment fragment = (SleepReportFragment)this.target;
                VelteNiaDayItem dayItem = fragment.getViewModel().getVelteNiaDayItems().getValue();
                // The click is ignored while no day item is loaded, since there would be no day
                // start to pass to the edit dialog.
                if (dayItem != null) {
                    NavController navController = NavHostFragment.findNavController(fragment);
                    kotlin.Pair[] pairs = new kotlin.Pair[1];
                    Long dayStart = dayItem.dayStart;
                    // dayStart is boxed as Long, so bundleOf stores it as a long argument under
                    // reportItemDayStart.
                    pairs[0] = new kotlin.Pair<>("reportItemDayStart", dayStart);
                    navController.navigate(R.id.action_sleepReportFragment_to_sleepEditDataDialogFragment, BundleKt.bundleOf(pairs), null);
                }
                break;
            }
            case 1: {
                PopupWindow popupWindow = (PopupWindow)this.target;
                popupWindow.dismiss();
                break;
            }
            case 2: {
                LollipopToolbar toolbar = (LollipopToolbar)this.target;
                View.OnClickListener listener = toolbar.getRightButtonListener();
                // The toolbar's right-button listener may be unset; when it is set, the click is
                // passed on with the same view.
                if (listener != null) {
                    listener.onClick(v);
                }
                break;
            }
            case 3: {
                PelvoTraFragment fragment = (PelvoTraFragment)this.target;
                // This ends the whole host activity instead of popping one back-stack entry.
                fragment.requireActivity().finish();
                break;
            }
            case 4: {
                AddItemViewHolder holder = (AddItemViewHolder)this.target;
                // The row holds no logic of its own and hands the click to the listener it was
                // given.
                holder.listener.onAddItemClick();
                break;
            }
            case 5: {
                ObveTiaFragment fragment = (ObveTiaFragment)this.target;
                fragment.requireActivity().finish();
                break;
            }
            case 6: {
                MideNixFragment fragment = (MideNixFragment)this.target;
                NavController navController = NavHostFragment.findNavController(fragment);
                kotlin.Pair[] pairs = new kotlin.Pair[1];
                String babyId = fragment.getBabyId();
                // The current baby id goes to the removal screen under arg_baby_id; it may be null
                // if the fragment has none.
                pairs[0] = new kotlin.Pair<>("arg_baby_id", babyId);
                navController.navigate(R.id.action_mideNixFragment_to_babyRemovalFragment, BundleKt.bundleOf(pairs), null);
                break;
            }
            case 7: {
                BabyRemovalFragment fragment = (BabyRemovalFragment)this.target;
                // navigateUp pops this screen within the fragment's own navigation graph, and the
                // other navigateUp cases below work the same way.
                NavHostFragment.findNavController(fragment).navigateUp();
                break;
            }
            case 8: {
                AiDiaryCreationFragment fragment = (AiDiaryCreationFragment)this.target;
                NavHostFragment.findNavController(fragment).navigateUp();
                break;
            }
            case 9: {
                AiDiaryEarnPointTutorialFragment fragment = (AiDiaryEarnPointTutorialFragment)this.target;
                NavHostFragment.findNavController(fragment).navigateUp();
                break;
            }
            case 10: {
                CameraActionSheet sheet = (CameraActionSheet)this.target;
                // FirstActionHandler is an inner class, so it is built on this sheet instance and
                // handed to dismissAndRun.
                sheet.dismissAndRun(sheet.new FirstActionHandler());
                break;
            }
            case 11: {
                DiaryFragment fragment = (DiaryFragment)this.target;
                NavHostFragment.findNavController(fragment).navigate(R.id.action_diaryFragment_to_inspiringPhraseFragment, null, null);
                break;
            }
            case 12: {
                DiaryPagerPresenter presenter = (DiaryPagerPresenter)this.target;
                // The presenter receives its own current diaries list as the argument, read at
                // click time.
                presenter.onCreateDiaryClick(presenter.getDiaries());
                break;
            }
            case 13: {
                DiaryListState state = (DiaryListState)this.target;
                // The quota refresh is called with a null argument.
                state.refreshQuota(null);
                break;
            }
            case 14: {
                EditBabyInfoFragment fragment = (EditBabyInfoFragment)this.target;
                // Opens the system App info page for this app; fromParts builds a package:<name>
                // URI with no fragment.
                Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                intent.setData(Uri.fromParts("package", fragment.requireActivity().getPackageName(), null));
                fragment.startActivity(intent);
                break;
            }
            case 15: {
                PhraseDetailFragment fragment = (PhraseDetailFragment)this.target;
                NavHostFragment.findNavController(fragment).navigateUp();
                break;
            }
            case 16: {
                SavedPhrasesFragment fragment = (SavedPhrasesFragment)this.target;
                NavHostFragment.findNavController(fragment).navigateUp();
                break;
            }
            case 17: {
                TextInputDialog dialog = (TextInputDialog)this.target;
                // The closed callback runs before dismiss, so it is invoked even if dismissing
                // later fails.
                dialog.getOnClosed().invoke();
                dialog.dismiss();
                break;
            }
            case 18: {
                AiAlbumGuideDialogFragment dialog = (AiAlbumGuideDialogFragment)this.target;
                // MainActivity is started from the host activity, and then the guide dialog is
                // dismissed.
                dialog.startActivity(new Intent(dialog.requireActivity(), MainActivity.class));
                dialog.dismiss();
                break;
            }
            case 19: {
                LoginFragment fragment = (LoginFragment)this.target;
                NavHostFragment.findNavController(fragment).navigateUp();
                break;
            }
            case 20: {
                SignUpFragment fragment = (SignUpFragment)this.target;
                NavHostFragment.findNavController(fragment).navigateUp();
                break;
            }
            case 21: {
                TwoFactorOtpVerificationFragment fragment = (TwoFactorOtpVerificationFragment)this.target;
                // The contact URL is read from AppConfig on every click, so a changed config value
                // is used without rebuilding the listener.
                String url = AppConfig.getInstance().getString("contact_url");
                Intent intent = new Intent("android.intent.action.VIEW");
                Bundle bundle = new Bundle();
                // A null binder under the Custom Tabs session key, plus the instant-apps extra,
                // make this VIEW intent the same as one built by CustomTabsIntent with no session.
                androidx.core.app.BundleCompat.putBinder(bundle, "android.support.customtabs.extra.SESSION", null);
                intent.putExtras(bundle);
                intent.putExtra("android.support.customtabs.extra.EXTRA_ENABLE_INSTANT_APPS", true);
                intent.setData(Uri.parse(url));
                fragment.requireContext().startActivity(intent, null);
                break;
            }
            case 22: {
                TwoFactorTurnOnGuideFragment fragment = (TwoFactorTurnOnGuideFragment)this.target;
                fragment.requireActivity().finish();
                break;
            }
            case 23: {
                BackgroundPlaySettingFragment fragment = (BackgroundPlaySettingFragment)this.target;
                FragmentManager parentFragmentManager = fragment.getParentFragmentManager();
                // only one delay dialog at a time
                if (parentFragmentManager.findFragmentByTag("AudioAlarmDelayDialog") == null) {
                    // The same tag string is what the lookup above checks, so both must stay
                    // identical for the single-dialog rule to hold.
                    new AlarmDelayDialog().show(parentFragmentManager, "AudioAlarmDelayDialog");
                }
                break;
            }
            case 24: {
                DataAnalyticsActivity activity = (DataAnalyticsActivity)this.target;
                // The back press goes through the activity so that its normal back handling runs.
                activity.onBackPressed();
                break;
            }
            case 25: {
                RingtonePickerFragment fragment = (RingtonePickerFragment)this.target;
                ComponentActivity activity = fragment.getActivity();
                // getActivity returns null once the fragment is detached, and the click then does
                // nothing.
                if (activity != null) {
                    activity.onBackPressed();
                }
                break;
            }
            case 26: {
                UserSettingActivity activity = (UserSettingActivity)this.target;
                Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                // This is the same App info intent as case 14, built from the activity's own
                // package name.
                intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
                activity.startActivity(intent);
                break;
            }
            case 27: {
                VideoSummarySettingsFragment fragment = (VideoSummarySettingsFragment)this.target;
                // The guideline URL is opened with the same Custom Tabs-style intent as case 21.
                String url = AppConfig.getInstance().getString("video_summary_guideline");
                Intent intent = new Intent("android.intent.action.VIEW");
                Bundle bundle = new Bundle();
                androidx.core.app.BundleCompat.putBinder(bundle, "android.support.customtabs.extra.SESSION", null);
                intent.putExtras(bundle);
                intent.putExtra("android.support.customtabs.extra.EXTRA_ENABLE_INSTANT_APPS", true);
                intent.setData(Uri.parse(url));
                fragment.requireContext().startActivity(intent, null);
                break;
            }
            case 28: {
                VideoSummary videoSummary = (VideoSummary)this.target;
                // The NavController is found from the clicked view, because the target here is a
                // data item and not a fragment.
                NavController navController = Navigation.findNavController(v);
                String objectId = videoSummary.getObjectId();
                Bundle bundle = new Bundle();
                // Only the summary's objectId is passed, under video_summary_id.
                bundle.putString("video_summary_id", objectId);
                navController.navigate(R.id.action_videoSummaryListFragment_to_videoSummaryVideoFragment, bundle, null);
                break;
            }
            default: {
                SettingItemLoginTrackerButton button = (SettingItemLoginTrackerButton)this.target;
                SettingItemLoginTrackerButton.OnLogoutListener listener = button.getListener();
                // The button's logout listener is optional and is called only when one is set.
                if (listener != null) {
                    listener.onItemClick();
                }
            }
        }
    }
}
