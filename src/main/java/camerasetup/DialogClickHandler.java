/*
 * One dialog click listener shared by several screens: the kind chosen at construction decides
 * which action runs and what type target is cast to. Kinds 0 to 6 open setup help, confirm a
 * message dialog, dismiss a popup or detail dialog, set a gender, or show a confirm dialog. Every
 * other kind asks the server to remove the current user. A target of the wrong type for its kind
 * makes onClick throw ClassCastException.
 */
package camerasetup;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.BaseBundle;
import android.widget.PopupMenu;

import app.obvetia.ObveTiaDetailDialogFragment;
import app.api.ParseClient;
import com.teltavio.lollipop.R;
import com.teltavio.lollipop.camerasetup.CameraSetupActivity;
import com.teltavio.lollipop.camerasetup.CameraSetupHelpActivity;
import com.teltavio.lollipop.data.ParsePrimaryUser;
import com.teltavio.lollipop.data.enumclass.BabyGender;
import com.teltavio.lollipop.inbox.EventListFragment;
import com.teltavio.lollipop.ui.fragment.common.MideNixFragment;
import com.teltavio.lollipop.ui.fragment.common.BabyRemovalFragment;
import com.teltavio.lollipop.ui.fragment.familycompanion.RemoveBabyInfoFragment;
import com.teltavio.lollipop.usersettings.UpdateListener;
import com.teltavio.lollipop.usersettings.UserSettingActivity;

import dialog.MsgDialogFragment;

import org.json.JSONException;
import org.json.JSONObject;

import app.dispatch.DispatchRunnable;

public final class DialogClickHandler implements DialogInterface.OnClickListener {

  public final int kind;
  public final Object target;

  public DialogClickHandler(final Object target, final int callKind) {
    this.kind = callKind;
    this.target = target;
  }

  @Override
  public final void onClick(DialogInterface dialogInterface, int i) {
    // Each case casts target to its own type and returns; default covers all kinds above 6 and any
    // negative kind.
    switch (this.kind) {
      case 0: {
        Activity activity = (CameraSetupActivity) this.target;
        int flag = CameraSetupActivity.defaultFlag;
        // Opens help with the WPA tips text; the transition override must follow the start call to
        // apply to that launch.
        CameraSetupHelpActivity.Companion.start(activity, 1, R.string.camera_setup_wpa_tips);
        activity.overridePendingTransition(R.anim.slide_in_up, android.R.anim.fade_out);
        return;
      }
      case 1: {
        MsgDialogFragment f = (MsgDialogFragment) this.target;
        MsgDialogFragment.MsgListener listener = f.getListener();
        if (listener != null) {
          // Passes the dialog's arg_dialog_tag to the listener. The tag is empty when the fragment
          // has no arguments.
          BaseBundle arguments = f.getArguments();
          listener.onMsgConfirmed(arguments != null ? arguments.getString("arg_dialog_tag", "") : "");
        }
        return;
      }
      case 2: {
        final PopupMenu popupMenu = (PopupMenu) this.target;
        popupMenu.dismiss();
        return;
      }
      case 3: {
        ObveTiaDetailDialogFragment fragment = (ObveTiaDetailDialogFragment) this.target;
        fragment.dismiss();
        return;
      }
      case 4: {
        MideNixFragment fragment = (MideNixFragment) this.target;
        // The clicked item index i is mapped to a gender, so the order of the dialog items must
        // match fromUiIndex.
        fragment.setGender(BabyGender.Companion.fromUiIndex(i));
        return;
      }
      case 5: {
        final BabyRemovalFragment babyRemovalFragment = (BabyRemovalFragment) this.target;
        Dialog dialog = babyRemovalFragment.confirmDialog;
        // The dialog is shown only if it is not already on screen.
        if (!dialog.isShowing()) {
          babyRemovalFragment.confirmDialog.show();
        }
        return;
      }
      case 6: {
        final RemoveBabyInfoFragment removeBabyInfoFragment = (RemoveBabyInfoFragment) this.target;
        int flag = RemoveBabyInfoFragment.defaultFlag;
        if ((!removeBabyInfoFragment.deletedWarningDialog.isShowing())) {
          removeBabyInfoFragment.deletedWarningDialog.show();
        }
        return;
      }
      default: {
        UserSettingActivity activity = (UserSettingActivity) this.target;
        // Without a validated network only the unavailable dialog appears, and no request is sent.
        if (!activity.getNetworkManager().isNetworkValidated()) {
          activity.showNetworkUnavailableDialog();
        } else {
          // Posts a DispatchRunnable of kind 5 to the UI thread before the request starts.
          activity.runOnUiThread(new DispatchRunnable(activity, null, 5));
          ParseClient client = ParseClient.getInstance(activity);
          ParsePrimaryUser primaryUser = activity.getUserViewModel().getCurrentUser();
          String objectId;
          // With no current user, the body carries a JSON null user_id.
          if (primaryUser != null) {
            objectId = primaryUser.getObjectId();
          } else {
            objectId = null;
          }
          UpdateListener callback = new UpdateListener(activity);
          // The endpoint is the configured base URL plus /removeUser.
          String url = new StringBuilder().append(com.teltavio.lollipop.config.AppConfig.baseUrl).append("/").append("removeUser").toString();
          com.google.gson.JsonObject body = new com.google.gson.JsonObject();
          body.add("user_id", objectId == null ? com.google.gson.JsonNull.INSTANCE : new com.google.gson.JsonPrimitive(objectId));
          JSONObject params = null;
          // The Gson body is parsed again as an org.json object for the client; if that fails,
          // params stays null and the call still goes out.
          try {
            params = new JSONObject(body.toString());
          } catch (JSONException e) {
            e.printStackTrace();
          }
          client.callFunction("removeUser", url, params, callback);
        }
        return;
      }
    }
  }
}
