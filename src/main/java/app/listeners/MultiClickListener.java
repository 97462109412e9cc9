/*
 * A single click listener serves many screens; the int type chosen at construction picks which
 * branch runs. target and argument are untyped and cast inside each branch, so a listener built
 * with a type that does not match its objects fails with a ClassCastException only at click time.
 * Most branches first check their captured objects for null. Then they either forward to a
 * listener the holder exposes or launch a coroutine action in a lifecycle or view-model scope.
 * Some branches toggle progress views around that work, and one starts activities directly.
 */
package app.listeners;

import app.telrenia.MonthItemViewHolder;
import app.api.ApiResponse;
import app.cyronix.viewmodel.CyroNixViewModel;
import com.teltavio.lollipop.databinding.BabyButtonBinding;
import com.teltavio.lollipop.databinding.FragmentAddPhotosBinding;
import com.teltavio.lollipop.databinding.LoginButtonBinding;
import com.teltavio.lollipop.databinding.ProcessingBinding;
import com.teltavio.lollipop.databinding.TwoFactorButtonBinding;
import app.breathing.FindBabyViewModel2;
import app.breathing.StartInferenceCoroutineKt;
import app.camera.CameraSettingViewHolder;
import app.cameralist.CameraListAdapter;
import app.cameralist.CameraRecord;
import app.cameraview.LiveViewFragment;
import app.diary.NoOpAction;
import app.login.OtpLoginAction;
import messaging.CameraStatus;
import messaging.MessagingManager;
import messaging.PlayerState;
import androidx.navigation.fragment.FragmentNavigator;
import app.ixvabex.LocaleAwareViewHolder;
import kotlin.jvm.internal.Intrinsics;
import app.pelvofen.PelvoFenAdapter;
import app.diary.subscription.DiarySubscriptionViewModel;
import app.summary.ui.DownloadAction;
import app.summary.ui.SummaryViewHolder;
import telemetry.PlaybackEventReporter;
import kotlin.Pair;
import app.twofactor.actions.InitButtonCoroutineKt;
import kotlinx.coroutines.Deferred;
import kotlinx.coroutines.Job;
import app.util.MiscUtils;

import com.teltavio.lollipop.MainActivity;
import com.teltavio.lollipop.babyalbum.AddPhotosFragment;
import com.teltavio.lollipop.babyalbum.AiMagicActivity;
import com.teltavio.lollipop.breathing.CameraAngleActivity;
import com.teltavio.lollipop.breathing.CameraAngleLiveViewFragment;
import com.teltavio.lollipop.data.Baby;
import com.teltavio.lollipop.data.UserPhrase;
import com.teltavio.lollipop.data.VideoSummary;
import com.teltavio.lollipop.data.ui.AlbumData;
import com.teltavio.lollipop.data.ui.PelvoFenData;
import com.teltavio.lollipop.media.StreamingService;
import com.teltavio.lollipop.provider.LollipopContent;
import com.teltavio.lollipop.ui.activity.AlbumPageActivity;
import com.teltavio.lollipop.ui.fragment.albumselection.CyroNixFragment;
import com.teltavio.lollipop.ui.fragment.familycompanion.DiarySubscriptionFragment;
import com.teltavio.lollipop.ui.fragment.startpage.LoginOtpVerificationFragment;
import com.teltavio.lollipop.ui.fragment.twofactorauthentication.TwoFactorOtpVerificationFragment;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Objects;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LifecycleOwner;
import android.content.Context;
import android.view.View;
import androidx.core.os.BundleKt;
import androidx.lifecycle.ViewModelKt;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;
import com.teltavio.lollipop.R;

public final class MultiClickListener implements View.OnClickListener {
   /**
    * Selects the branch in onClick; values 0 through 10 have their own case, and any other value
    * falls to the two-factor branch.
    */
   public final int type;
   public final Object target;
   public final Object argument;

   /**
    * The parameter order (target, argument, type) differs from the field order; each branch
    * decides what target and argument must be.
    */
   public MultiClickListener(Object target, Object argument, int type) {
      this.type = type;
      this.target = target;
      this.argument = argument;
   }

   @Override
   public final void onClick(View view) {
      int type = this.type;
      switch(type) {
      case 0: {
         AddPhotosFragment fragment = (AddPhotosFragment)this.target;
         FragmentAddPhotosBinding binding = (FragmentAddPhotosBinding)this.argument;
         int initialCount = AddPhotosFragment.INITIAL_COUNT;
         Intrinsics.checkNotNullParameter(fragment, "this$0");
         Intrinsics.checkNotNullParameter(binding, "$this_initUploadButton");
         LifecycleOwner viewLifecycleOwner = fragment.getViewLifecycleOwner();
         Intrinsics.checkNotNullExpressionValue(viewLifecycleOwner, "viewLifecycleOwner");
         // The coroutine runs in a scope obtained from the view lifecycle owner rather than from
         // the fragment itself, unlike the login branch.
         MiscUtils.launch(MiscUtils.lifecycleScope(viewLifecycleOwner), null, null, (scope, cont) -> UploadButtonCoroutineKt.uploadButton(fragment, binding, cont), 3);
         break;
      }
      case 1: {
         CameraAngleLiveViewFragment fragment = (CameraAngleLiveViewFragment)this.target;
         StreamingService streamingService = (StreamingService)this.argument;
         Intrinsics.checkNotNullParameter(fragment, "this$0");
         Intrinsics.checkNotNullParameter(streamingService, "$streamingService");
         ProcessingBinding binding = fragment.getBinding();
         Intrinsics.checkNotNull(binding);
         View tvProcessing = binding.tvProcessing;
         Intrinsics.checkNotNullExpressionValue(tvProcessing, "binding.tvProcessing");
         // Visibility 0 is View.VISIBLE; the binding is fetched and null-checked again before each
         // use instead of being held in a local.
         tvProcessing.setVisibility(0);
         binding = fragment.getBinding();
         Intrinsics.checkNotNull(binding);
         View pbInference = binding.pbInference;
         Intrinsics.checkNotNullExpressionValue(pbInference, "binding.pbInference");
         pbInference.setVisibility(0);
         binding = fragment.getBinding();
         Intrinsics.checkNotNull(binding);
         // 4 is View.INVISIBLE, so the start button is hidden but keeps its layout space and the
         // progress views do not shift.
         binding.startButton.setVisibility(4);
         FindBabyViewModel2 viewModel = fragment.getViewModel();
         CameraAngleActivity activity = fragment.activity;
         // The activity field must have been set before a click; otherwise the
         // uninitialized-property exception is thrown and no inference starts.
         if (activity == null) {
            Intrinsics.throwUninitializedPropertyAccessException("activity");
            throw null;
         }
         Objects.requireNonNull(viewModel);
         // The launch result is cast to Deferred and kept on the view model as inferenceJob.
         viewModel.inferenceJob = (Deferred)MiscUtils.launch(ViewModelKt.getViewModelScope(viewModel), null, null,
                 (scope, cont) -> StartInferenceCoroutineKt.startInference(viewModel, streamingService, activity, fragment, cont), 3);
         break;
      }
      case 2: {
         CameraListAdapter.CameraViewHolder holder = (CameraListAdapter.CameraViewHolder)this.target;
         CameraRecord cameraInfo = (CameraRecord)this.argument;
         Intrinsics.checkNotNullParameter(holder, "this$0");
         Intrinsics.checkNotNullParameter(cameraInfo, "$cameraInfo");
         // The listener reads the camera from the item view's tag.
         holder.itemView.setTag(cameraInfo);
         // Runs only after the tag is set on the line above, because the adapter listener is given
         // the item view rather than the record.
         holder.getAdapter().getMOnItemClickListener().onCameraClicked(holder.itemView);
         break;
      }
      case 3: {
         Context activity = (FragmentActivity)this.target;
         LiveViewFragment fragment = (LiveViewFragment)this.argument;
         MainActivity.Companion mainCompanion = MainActivity.Companion;
         Context context = fragment.requireContext();
         Intrinsics.checkNotNullExpressionValue(context, "requireContext()");
         LiveViewFragment.Companion liveViewCompanion = LiveViewFragment.Companion;
         // The intent is built with the fragment's context but started from the target activity,
         // using the camera id held by the fragment's view model.
         activity.startActivity(mainCompanion.getGalleryIntent(context, fragment.getViewModel().cameraId));
         break;
      }
      case 4: {
         PlayerState playerState = (PlayerState)this.target;
         CameraSettingViewHolder holder = (CameraSettingViewHolder)this.argument;
         int zeroIndex = CameraSettingViewHolder.ZERO_INDEX;
         Intrinsics.checkNotNullParameter(playerState, "$this_run");
         Intrinsics.checkNotNullParameter(holder, "this$0");
         // Toggles on the player state captured at construction: when playing it sends playStatus
         // pause and reports "stop"; otherwise it sends repeatStatus one with playStatus play and
         // reports "play". The same params map goes to both the control message and the report.
         if (playerState.isPlaying()) {
            HashMap params = new HashMap<>();
            HashMap soundResources = PlayerState.soundResources;
            params.put("playStatus", "pause");
            Context context = holder.itemView.getContext();
            Intrinsics.checkNotNullExpressionValue(context, "itemView.context");
            MessagingManager.getInstance(context).sendControlMusic(holder.getCameraId(), params);
            Context reporterContext = holder.itemView.getContext();
            Intrinsics.checkNotNullExpressionValue(reporterContext, "itemView.context");
            PlaybackEventReporter.getInstance(reporterContext).reportControlMusic(holder.getCameraId(), "stop", params);
         } else {
            HashMap params = new HashMap<>();
            HashMap soundResources = PlayerState.soundResources;
            params.put("repeatStatus", "one");
            params.put("playStatus", "play");
            Context context = holder.itemView.getContext();
            Intrinsics.checkNotNullExpressionValue(context, "itemView.context");
            MessagingManager.getInstance(context).sendControlMusic(holder.getCameraId(), params);
            Context reporterContext = holder.itemView.getContext();
            Intrinsics.checkNotNullExpressionValue(reporterContext, "itemView.context");
            PlaybackEventReporter.getInstance(reporterContext).reportControlMusic(holder.getCameraId(), "play", params);
         }
         break;
      }
      case 5: {
         SummaryViewHolder holder = (SummaryViewHolder)this.target;
         VideoSummary item = (VideoSummary)this.argument;
         Intrinsics.checkNotNullParameter(holder, "this$0");
         Intrinsics.checkNotNullParameter(item, "$item");
         // The download is handed to runWhenReady instead of running immediately.
         holder.runWhenReady(new DownloadAction(item, holder));
         break;
      }
      case 6: {
         PelvoFenData pelvoFenData = (PelvoFenData)this.target;
         MonthItemViewHolder holder = (MonthItemViewHolder)this.argument;
         int viewType = MonthItemViewHolder.VIEW_TYPE;
         Intrinsics.checkNotNullParameter(pelvoFenData, "$pelvoFenData");
         Intrinsics.checkNotNullParameter(holder, "this$0");
         // Items marked as temporary data ignore the click; only real items reach the adapter
         // listener.
         if (!pelvoFenData.isTemporaryData()) {
            PelvoFenAdapter.OnItemInteractionListener listener = holder.getListener();
            listener.onItemClick(pelvoFenData);
         }
         break;
      }
      case 7: {
         CyroNixFragment fragment = (CyroNixFragment)this.target;
         BabyButtonBinding binding = (BabyButtonBinding)this.argument;
         Intrinsics.checkNotNullParameter(fragment, "this$0");
         Intrinsics.checkNotNullParameter(binding, "$this_initButton");
         View flProgressing = binding.flProgressing;
         Intrinsics.checkNotNullExpressionValue(flProgressing, "flProgressing");
         // The progress overlay is shown before any check; when no baby is selected, nothing else
         // in this branch runs.
         flProgressing.setVisibility(0);
         Baby baby = fragment.getViewModel().getSelectedBaby();
         if (baby != null) {
            // A baby needs a name, a birthday or due day, and a gender before its album can open
            if (baby.getBabyName().length() != 0
                    && (baby.getBabyBirthday().length() != 0 || baby.getBabyDueDay().length() != 0)
                    && baby.getBabyGender() != 0) {
               CyroNixViewModel viewModel = fragment.getViewModel();
               Objects.requireNonNull(viewModel);
               Object match = null;
               // Linear search for the first album whose baby object id equals the selected baby's
               // id; later matches are ignored.
               Iterator<AlbumData> iterator = viewModel.getAlbumRepository().getAlbums().iterator();

               while(iterator.hasNext()) {
                  AlbumData album = iterator.next();
                  if (Intrinsics.areEqual(album.getBabyObjectId(), baby.getObjectId())) {
                     match = album;
                     break;
                  }
               }

               AlbumData albumData = (AlbumData)match;
               // With no album for this baby, progress is hidden and the create flow opens with
               // the baby's id and name.
               if (albumData == null) {
                  fragment.hideProgress(binding);
                  AiMagicActivity.IntentFactory aiMagicCompanion = AiMagicActivity.IntentFactory;
                  Context context = fragment.requireContext();
                  Intrinsics.checkNotNullExpressionValue(context, "requireContext()");
                  fragment.startActivity(aiMagicCompanion.createIntent(context, baby.getObjectId(), baby.getBabyName()));
                  return;
               }

               fragment.hideProgress(binding);
               CyroNixViewModel selectionViewModel = fragment.getViewModel();
               String albumId = albumData.getObjectId();
               Objects.requireNonNull(selectionViewModel);
               Intrinsics.checkNotNullParameter(albumId, "albumId");
               // The album id is written to settings before the album page is launched.
               selectionViewModel.getSettingsRepository().setAlbumId(albumId);
               AlbumPageActivity.AlbumPageLauncher launcher = AlbumPageActivity.launcher;
               FragmentActivity activity = fragment.requireActivity();
               Intrinsics.checkNotNullExpressionValue(activity, "requireActivity()");
               launcher.launch(activity);
               return;
            }

            // This branch runs when a required profile field is missing. It navigates with the
            // baby id and arg_is_remove_ui_shown set to false.
            NavController navigator = NavHostFragment.findNavController(fragment);
            Pair[] args = new Pair[2];
            String babyId = baby.getObjectId();
            args[0] = new Pair<>("arg_baby_id", babyId);
            Boolean removeUiShown = Boolean.FALSE;
            args[1] = new Pair<>("arg_is_remove_ui_shown", removeUiShown);
            navigator.navigate(R.id.action_cyroNixFragment_to_mideNixFragment, BundleKt.bundleOf(args), null);
         }
         break;
      }
      case 8: {
         DiarySubscriptionFragment fragment = (DiarySubscriptionFragment)this.target;
         HashMap map = (HashMap)this.argument;
         Intrinsics.checkNotNullParameter(fragment, "this$0");
         Intrinsics.checkNotNullParameter(map, "$map");
         LollipopContent.BabyCamera babyCamera = fragment.getViewModel().getBabyCamera();
         // Only a camera that exists and is not owned by the user blocks purchase; with no camera
         // the flow goes on to the product lookup.
         if (babyCamera != null && !babyCamera.isOwner()) {
            fragment.showConfirmDialog(R.string.action_click_listener_text, NoOpAction.INSTANCE);
         } else {
            com.android.billingclient.api.ProductDetails productDetails = fragment.findProductDetails(map, false);
            if (productDetails != null) {
               productDetails.toString();
               DiarySubscriptionViewModel viewModel = fragment.getViewModel();
               FragmentActivity activity = fragment.requireActivity();
               Intrinsics.checkNotNullExpressionValue(activity, "requireActivity()");
               // The billing flow gets the host activity, the fragment's camera id and the product
               // found in the map.
               viewModel.launchBillingFlow(activity, fragment.getCameraId(), productDetails);
            } else {
               // Missing product details show a second message dialog instead of starting billing.
               fragment.showConfirmDialog(R.string.action_click_listener_text_2, NoOpAction.INSTANCE);
            }
         }
         break;
      }
      case 9: {
         LocaleAwareViewHolder holder = (LocaleAwareViewHolder)this.target;
         UserPhrase userPhrase = (UserPhrase)this.argument;
         int viewType = LocaleAwareViewHolder.VIEW_TYPE;
         Intrinsics.checkNotNullParameter(holder, "this$0");
         Intrinsics.checkNotNullParameter(userPhrase, "$userPhrase");
         // Passes the phrase captured at bind time, not one read back from the view.
         holder.getListener().onPhraseClicked(userPhrase);
         break;
      }
      case 10: {
         LoginOtpVerificationFragment fragment = (LoginOtpVerificationFragment)this.target;
         LoginButtonBinding binding = (LoginButtonBinding)this.argument;
         Intrinsics.checkNotNullParameter(fragment, "this$0");
         Intrinsics.checkNotNullParameter(binding, "$this_initButton");
         // The action is scoped to the fragment's lifecycle, not its view lifecycle.
         MiscUtils.launch(MiscUtils.lifecycleScope(fragment), null, null, (scope, cont) -> new OtpLoginAction(fragment, binding).invoke(cont), 3);
         break;
      }
      default: {
         // Catches every type not handled above, so a listener with an unexpected type is treated
         // as the two-factor button.
         TwoFactorOtpVerificationFragment fragment = (TwoFactorOtpVerificationFragment)this.target;
         TwoFactorButtonBinding binding = (TwoFactorButtonBinding)this.argument;
         int defaultValue = TwoFactorOtpVerificationFragment.DEFAULT_VALUE;
         Intrinsics.checkNotNullParameter(fragment, "this$0");
         Intrinsics.checkNotNullParameter(binding, "$this_initButton");
         Job otpTimerJob = fragment.getOtpTimerJob();
         // Only acts once the OTP timer has been started and is no longer running
         if (otpTimerJob != null && !otpTimerJob.isActive()) {
            // A click is ignored while the timer job is active, or before any timer job exists.
            MiscUtils.launch(MiscUtils.lifecycleScope(fragment), null, null, (scope, cont) -> InitButtonCoroutineKt.initButtonCoroutine(scope, fragment, binding, cont), 3);
         }
      }
      }

   }
}
