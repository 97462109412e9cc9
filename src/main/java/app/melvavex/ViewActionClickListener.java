/*
 * One View click handler reused across many screens: kind selects one of fifteen branches (0
 * through 13 plus default), and target and payload are cast to the types that branch expects. A
 * listener must therefore be built with matching objects, or the click throws ClassCastException.
 * Several branches forward the click and payload to a listener owned by the target. Others open
 * dialogs, pickers or popup menus, launch coroutines in a view lifecycle scope, or walk the
 * camera-setup permission, location and Bluetooth checks. Each branch ends the method, so at most
 * one runs per click.
 */
package app.melvavex;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Build;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.PopupMenu;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.LifecycleOwner;

import kotlin.Unit;
import app.util.MiscUtils;
import app.obvetia.AlbumDetailMenuListener;
import app.obvetia.ObveTiaDetailDialogFragment;
import app.camera.dialog.DialogClickHandler;
import com.teltavio.lollipop.data.Baby;
import com.teltavio.lollipop.data.Event;
import com.teltavio.lollipop.data.FamilyDiary;
import com.teltavio.lollipop.data.UserPhrase;
import com.teltavio.lollipop.data.ui.PelvoFenData;
import com.teltavio.lollipop.promotion.PromoFabData;
import com.teltavio.lollipop.veltenia.SleepEditDataDialogFragment;
import com.teltavio.lollipop.ui.fragment.common.MideNixFragment;
import com.teltavio.lollipop.ui.fragment.common.BabyRemovalFragment;
import com.teltavio.lollipop.ui.fragment.familycompanion.RemoveBabyInfoFragment;
import com.teltavio.lollipop.widget.SettingItemNormalView;
import com.google.android.material.datepicker.MaterialDatePicker;
import com.google.firebase.analytics.FirebaseAnalytics;
import androidx.core.location.LocationManagerCompat;
import promotion.PromoFabDialog;
import app.baby.ui.DatePickedListener;
import app.baby.ui.DatePickerCancelListener;
import app.veltenia.StartTimePickerListener;
import app.diary.DiaryPagerPresenter;
import app.diary.InitButtonCoroutineKt;
import app.diary.ShareDiaryDialog;
import app.diary.ShareDiaryImageAction;
import app.ui.babies.BabyPickerPopup;
import app.ixvabex.GestureCardViewHolder;
import app.ixvabex.LocaleAwareItemViewHolder;
import kotlin.jvm.internal.Intrinsics;
import app.cameralist.CameraListAdapter;
import app.cameralist.CameraListFragment;
import app.cameralist.CameraRecord;
import app.cameralist.DismissOrientationReset;
import app.cameralist.ShowOrientationLock;
import com.teltavio.lollipop.databinding.MideNixBinding;
import com.teltavio.lollipop.databinding.CameraSetupStateBinding;
import com.teltavio.lollipop.databinding.DialogObveTiaDetailBinding;
import com.teltavio.lollipop.databinding.DiaryListBinding;
import com.teltavio.lollipop.databinding.FragmentMelvaVexBinding;
import com.teltavio.lollipop.databinding.RemovalBinding;
import com.teltavio.lollipop.databinding.RemoveBabyInfoBinding;
import kotlin.reflect.KProperty;
import app.pelvofen.PelvoFenAdapter;
import camerasetup.CameraSetupDialogFragment;
import app.telrenia.ListItemViewHolder;
import androidx.core.content.ContextCompat;
import app.inbox.EventViewHolder;

import java.util.Calendar;
import java.util.Date;
import com.teltavio.lollipop.R;

public final class ViewActionClickListener implements View.OnClickListener {
   /**
    * Kinds 0 to 13 have their own branch; any other value reaches the default branch.
    */
   public final int kind;
   /**
    * target is the owner whose members a branch uses; payload is the item or binding tied to the
    * clicked view.
    */
   public final Object target;
   public final Object payload;

   /**
    * Arguments come as (target, payload, kind).
    */
   public ViewActionClickListener(Object target, Object payload, int kind) {
      this.kind = kind;
      this.target = target;
      this.payload = payload;
   }

   @Override
   public final void onClick(View view) {
      // Set only in kind 11 when the share dialog is shown; null afterwards means the diary was
      // missing.
      Unit shared = null;
      int defaultCode;
      switch(this.kind) {
      case 0:
         // Kind 0: the album click work runs as a coroutine in the fragment's view lifecycle
         // scope, so it stops with that view.
         MelvaVexFragment galleryFragment = (MelvaVexFragment)this.target;
         FragmentMelvaVexBinding alBind = (FragmentMelvaVexBinding)this.payload;
         LifecycleOwner owner = galleryFragment.getViewLifecycleOwner();
         Intrinsics.checkNotNullExpressionValue(owner, "viewLifecycleOwner");
         MiscUtils.startCoroutineWithDefaults(MiscUtils.getLifecycleScope(owner), null, null, (scope, cont) -> new AiAlbumVisibilityCoroutine.AlbumClickCoroutine(galleryFragment, alBind).invoke(cont), 3);
         return;
      case 1:
         CameraListAdapter adapter = (CameraListAdapter)this.target;
         CameraRecord cameraInfo = (CameraRecord)this.payload;
         Intrinsics.checkNotNullParameter(adapter, "this$0");
         Intrinsics.checkNotNullParameter(cameraInfo, "$cameraInfo");
         // The listener reads the camera from the clicked view's tag.
         view.setTag(cameraInfo);
         // The tag must be set before this call, as it is how the record reaches the listener.
         adapter.getMOnItemClickListener().onCameraClicked(view);
         return;
      case 2:
         CameraListFragment listFragment = (CameraListFragment)this.target;
         PromoFabData promoData = (PromoFabData)this.payload;
         // The click is logged to Firebase Analytics as promo_click, with the promo's bundle as
         // parameters, before the dialog opens.
         FirebaseAnalytics.getInstance(listFragment.requireContext()).logEvent("promo_click", promoData.toBundle());
         Context ct = listFragment.requireContext();
         Intrinsics.checkNotNullExpressionValue(ct, "requireContext()");
         Dialog dg = new PromoFabDialog(ct, promoData);
         // Both listeners are set before show, so the show callback fires for this showing as
         // well.
         dg.setOnShowListener(new ShowOrientationLock(listFragment));
         dg.setOnDismissListener(new DismissOrientationReset(listFragment));
         dg.show();
         return;
      case 3:
         CameraSetupDialogFragment setupFragment = (CameraSetupDialogFragment)this.target;
         CameraSetupStateBinding setupState = (CameraSetupStateBinding)this.payload;
         Intrinsics.checkNotNullParameter(setupFragment, "this$0");
         Intrinsics.checkNotNullParameter(setupState, "$this_initButton");
         int sdkInt = Build.VERSION.SDK_INT;
         // Request the missing permissions first, then make sure location and Bluetooth are on, then move to the next step.
         if (!(sdkInt >= 31 || ContextCompat.checkSelfPermission(setupFragment.requireContext(), "android.permission.ACCESS_FINE_LOCATION") == 0)) {
            setupFragment.locationPermissionLauncher.launch("android.permission.ACCESS_FINE_LOCATION");
         } else {
            boolean bluetoothGranted;
            // Both BLUETOOTH_SCAN and BLUETOOTH_CONNECT must be granted (0 is
            // PackageManager.PERMISSION_GRANTED); below API 31 Bluetooth counts as granted.
            if (sdkInt >= 31) {
               int scanPermission = ContextCompat.checkSelfPermission(setupFragment.requireContext(), "android.permission.BLUETOOTH_SCAN");
               int connectPermission = ContextCompat.checkSelfPermission(setupFragment.requireContext(), "android.permission.BLUETOOTH_CONNECT");
               bluetoothGranted = scanPermission == 0 && connectPermission == 0;
            } else {
               bluetoothGranted = true;
            }

            if (!bluetoothGranted) {
               // A missing Bluetooth grant requests both permissions together and ends this click.
               setupFragment.bluetoothPermissionLauncher.launch(CameraSetupDialogFragment.BLUETOOTH_PERMISSIONS);
            } else {
               // locationManager is late-initialized; reading it unset throws instead of returning
               // null.
               LocationManager locationManager = setupFragment.locationManager;
               if (locationManager == null) {
                  Intrinsics.throwUninitializedPropertyAccessException("locationManager");
                  throw null;
               }

               // From API 28 LocationManagerCompat reports the system location switch. Below API
               // 28, location counts as off only when both the network and gps providers are off;
               // for example, on API 26 with gps on and network off the check passes.
               if (sdkInt >= 28 ? !LocationManagerCompat.isLocationEnabled(locationManager)
                     : !locationManager.isProviderEnabled("network") && !locationManager.isProviderEnabled("gps")) {
                  Context context = setupFragment.requireContext();
                  AlertDialog.Builder dgBuilder = new AlertDialog.Builder(context);
                  dgBuilder.setTitle(R.string.view_action_click_listener_title);
                  dgBuilder.setMessage(R.string.view_action_click_listener_message);
                  // The positive button hands the fragment to DialogClickHandler with code 6; the
                  // setup step does not advance on this click.
                  dgBuilder.setPositiveButton(R.string.view_action_click_listener_positive, new DialogClickHandler(setupFragment, 6)).create().show();
               } else {
                  BluetoothAdapter bluetoothAdapter = setupFragment.bluetoothAdapter;
                  // A null adapter skips the enable request and goes straight to the step change
                  // below.
                  if (bluetoothAdapter != null && !bluetoothAdapter.isEnabled()) {
                     // The action string is BluetoothAdapter.ACTION_REQUEST_ENABLE, which asks the
                     // system to show its enable-Bluetooth prompt.
                     setupFragment.enableBluetoothLauncher.launch(new Intent("android.bluetooth.adapter.action.REQUEST_ENABLE"));
                  } else {
                     CameraSetupDialogFragment.SetupHelpAction setupAction = setupFragment.setupAction;
                     // The step advances only when every check above passes: CONNECT_TO_WIFI goes
                     // to CLOSE_TO_WIFI, CLOSE_TO_WIFI to CONNECT_POWER, CONNECT_POWER or
                     // SEARCH_FAILED to SEARCH_CAMERA, and GET_HELP to SEARCH_FAILED. Any other
                     // step stays as it is.
                     switch(setupAction) {
                     case CONNECT_TO_WIFI:
                        setupFragment.setHelpAction(setupState, CameraSetupDialogFragment.SetupHelpAction.CLOSE_TO_WIFI);
                        break;
                     case CLOSE_TO_WIFI:
                        setupFragment.setHelpAction(setupState, CameraSetupDialogFragment.SetupHelpAction.CONNECT_POWER);
                        break;
                     case CONNECT_POWER:
                     case SEARCH_FAILED:
                        setupFragment.setHelpAction(setupState, CameraSetupDialogFragment.SetupHelpAction.SEARCH_CAMERA);
                        break;
                     case GET_HELP:
                        setupFragment.setHelpAction(setupState, CameraSetupDialogFragment.SetupHelpAction.SEARCH_FAILED);
                        break;
                     default:
                        break;
                     }
                  }
               }
            }
         }
         return;
      case 4:
         EventViewHolder eventHolder = (EventViewHolder)this.target;
         Event ev2 = (Event)this.payload;
         defaultCode = EventViewHolder.DEFAULT_VALUE;
         Intrinsics.checkNotNullParameter(eventHolder, "this$0");
         // The holder's listener receives both the clicked view and the event bound to this row.
         EventViewHolder.EventItemListener itemListener = eventHolder.getListener();
         Intrinsics.checkNotNullExpressionValue(view, "it");
         itemListener.onMoreClick(view, ev2);
         return;
      case 5:
         SettingItemNormalView view2 = (SettingItemNormalView)this.target;
         SleepEditDataDialogFragment sleepFragment = (SleepEditDataDialogFragment)this.payload;
         Intrinsics.checkNotNullParameter(sleepFragment, "this$0");
         Context viewContext = view2.getContext();
         // The time listener gets the fragment, the setting view and the clicked view.
         StartTimePickerListener listener = new StartTimePickerListener(sleepFragment, view2, view);
         Calendar startTime = sleepFragment.startTimeCalendar;
         // startTimeCalendar is late-initialized; the click throws if it was never set.
         if (startTime == null) {
            Intrinsics.throwUninitializedPropertyAccessException("startTimeCalendar");
            throw null;
         }

         // Field 11 is Calendar.HOUR_OF_DAY (0 to 23), and the minute always starts at 0; a start
         // time of 21:45 opens the picker at 21:00.
         int hour = startTime.get(11);
         // The clock style follows the device's 24-hour setting, not the app's locale.
         boolean is24HourFormat = DateFormat.is24HourFormat(view2.getContext());
         TimePickerDialog timeDg = new TimePickerDialog(viewContext, listener, hour, 0, is24HourFormat);
         timeDg.show();
         return;
      case 6:
         BabyPickerPopup popup = (BabyPickerPopup)this.target;
         Baby baby = (Baby)this.payload;
         Intrinsics.checkNotNullParameter(popup, "this$0");
         Intrinsics.checkNotNullParameter(baby, "$baby");
         // Hands the baby bound to this popup row to the popup's listener.
         popup.getListener().onBabySelected(baby);
         return;
      case 7:
         ListItemViewHolder itemHolder = (ListItemViewHolder)this.target;
         PelvoFenData highlightData = (PelvoFenData)this.payload;
         defaultCode = ListItemViewHolder.VIEW_TYPE;
         Intrinsics.checkNotNullParameter(itemHolder, "this$0");
         Intrinsics.checkNotNullParameter(highlightData, "$pelvoFenData");
         PelvoFenAdapter.OnItemInteractionListener interactionListener = itemHolder.getListener();
         // Forwards the data bound to this row to the holder's interaction listener.
         interactionListener.onItemClick(highlightData);
         return;
      case 8:
         ObveTiaDetailDialogFragment detailFragment = (ObveTiaDetailDialogFragment)this.target;
         DialogObveTiaDetailBinding detailBinding = (DialogObveTiaDetailBinding)this.payload;
         Intrinsics.checkNotNullParameter(detailFragment, "this$0");
         Intrinsics.checkNotNullParameter(detailBinding, "$this_initViews");
         Context menuContext = detailFragment.requireContext();
         // The menu anchors to the clicked view; its item listener gets the fragment and binding,
         // and is set before the menu is inflated and shown.
         PopupMenu menu = new PopupMenu(menuContext, view);
         menu.setOnMenuItemClickListener(new AlbumDetailMenuListener(detailFragment, detailBinding));
         menu.getMenuInflater().inflate(R.menu.view_action_click_listener, menu.getMenu());
         menu.show();
         return;
      case 9:
         MideNixFragment profileFragment = (MideNixFragment)this.target;
         MideNixBinding profileBinding = (MideNixBinding)this.payload;
         Intrinsics.checkNotNullParameter(profileFragment, "this$0");
         Intrinsics.checkNotNullParameter(profileBinding, "$this_initButton");
         // The initial selection comes from the birthday holder, which tracks the date shown in
         // the field.
         MaterialDatePicker.Builder builder = MaterialDatePicker.Builder.datePicker();
         // Setting the literal title text also clears the title resource id.
         builder.setTitleText("Select dates");
         // The selection is a millisecond timestamp taken from the birthday holder.
         builder.setSelection(profileFragment.getBirthdayHolder().getTimeMillis());
         MaterialDatePicker picker = builder.build();
         DatePickedListener pickedListener = new DatePickedListener(profileFragment, picker);
         // FunctionSelectionListener with kind 0 passes the picker's selection straight to
         // DatePickedListener.
         picker.addOnPositiveButtonClickListener(new FunctionSelectionListener(pickedListener, 0));
         // A negative-button click goes to the shared DatePickerCancelListener instance.
         picker.addOnNegativeButtonClickListener(DatePickerCancelListener.INSTANCE);
         picker.show(profileFragment.getParentFragmentManager(), "date_picker");
         return;
      case 10:
         BabyRemovalFragment removalFragment = (BabyRemovalFragment)this.target;
         com.teltavio.lollipop.databinding.BabyRemovalBinding removalBinding = (com.teltavio.lollipop.databinding.BabyRemovalBinding)this.payload;
         Intrinsics.checkNotNullParameter(removalFragment, "this$0");
         Intrinsics.checkNotNullParameter(removalBinding, "$this_initButton");
         // The removal is confirmed first; the dialog's confirm button starts it.
         removalFragment.getConfirmDialog().show();
         return;
      case 11:
         DiaryPagerPresenter diaryPresenter = (DiaryPagerPresenter)this.target;
         DiaryListBinding listBinding = (DiaryListBinding)this.payload;
         Intrinsics.checkNotNullParameter(diaryPresenter, "this$0");
         Intrinsics.checkNotNullParameter(listBinding, "$this_setShareButtonClickListener");
         // Nothing happens once the fragment is detached, because requireContext would throw then.
         if (diaryPresenter.getFragment().isAdded()) {
            FamilyDiary diary = diaryPresenter.getDiary();
            // A null diary leaves shared null, which leads to the error dialog below.
            if (diary != null) {
               Context ctx = diaryPresenter.getFragment().requireContext();
               Intrinsics.checkNotNullExpressionValue(ctx, "fragment.requireContext()");
               String imageUrl = diary.getImage().getUrl();
               String contentTitle = diary.getTitle();
               // The created date comes from the presenter's parsing of the diary, not from a
               // field read directly.
               Date createdAt = diaryPresenter.parseCreatedAt(diary);
               String message = diary.getContent();
               ShareDiaryImageAction shareAction = new ShareDiaryImageAction(diaryPresenter);
               ShareDiaryDialog shareDg = new ShareDiaryDialog(ctx, imageUrl, contentTitle, createdAt, message, shareAction);
               shareDg.show();
               shared = Unit.INSTANCE;
            }

            // Only a missing diary reaches this error dialog; a detached fragment shows neither
            // dialog.
            if (shared == null) {
               diaryPresenter.showErrorDialog();
            }
         }
         return;
      case 12:
         RemoveBabyInfoFragment removeFragment = (RemoveBabyInfoFragment)this.target;
         RemoveBabyInfoBinding removeBinding = (RemoveBabyInfoBinding)this.payload;
         int removeRequestCode = RemoveBabyInfoFragment.REQUEST_CODE;
         Intrinsics.checkNotNullParameter(removeFragment, "this$0");
         Intrinsics.checkNotNullParameter(removeBinding, "$this_initButton");
         LifecycleOwner removeOwner = removeFragment.getViewLifecycleOwner();
         Intrinsics.checkNotNullExpressionValue(removeOwner, "viewLifecycleOwner");
         // launchInitButton receives the fragment and its binding, and the removal work is driven
         // from there.
         InitButtonCoroutineKt.launchInitButton(removeFragment, removeBinding);
         return;
      case 13:
         GestureCardViewHolder cardHolder = (GestureCardViewHolder)this.target;
         UserPhrase phrase = (UserPhrase)this.payload;
         defaultCode = GestureCardViewHolder.VIEW_TYPE;
         Intrinsics.checkNotNullParameter(cardHolder, "this$0");
         Intrinsics.checkNotNullParameter(phrase, "$userPhrase");
         // Asks the holder's listener to save the phrase bound to this card.
         cardHolder.getListener().onPhraseSaveRequested(phrase);
         return;
      default:
         // Any kind above 13 lands here and expects a LocaleAwareItemViewHolder target with a
         // UserPhrase payload.
         LocaleAwareItemViewHolder vh = (LocaleAwareItemViewHolder)this.target;
         UserPhrase usPhrase = (UserPhrase)this.payload;
         defaultCode = LocaleAwareItemViewHolder.VIEW_TYPE;
         Intrinsics.checkNotNullParameter(vh, "this$0");
         Intrinsics.checkNotNullParameter(usPhrase, "$userPhrase");
         // Forwards the row's phrase to the holder's listener as a click.
         vh.getListener().onPhraseClick(usPhrase);
      }
   }
}
