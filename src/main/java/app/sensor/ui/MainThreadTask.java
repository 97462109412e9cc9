/*
 * Runs a UI action on one of two activities, chosen by the constructor used. Kind 0 shows a custom
 * centred toast on the sensor setup screen, with code as a string resource id. Kind 1 shows a
 * snackbar on the camera screen, with the message picked from code as a status value. The toast is
 * kept in the static ToastHolder, so a new one replaces any toast still showing.
 */
package app.sensor.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import toast.ToastHolder;

import com.teltavio.lollipop.camerasettings.sensor.SensorSetupActivity;
import com.teltavio.lollipop.cameraview.CameraActivity;
import com.google.android.material.snackbar.Snackbar;
import com.teltavio.lollipop.R;

/**
 * Shows a custom toast with a message, or a snackbar for an error code.
 */
public final class MainThreadTask implements Runnable {

  public final AppCompatActivity host;
  public final int code;
  public final int kind;

  public MainThreadTask(int code, CameraActivity host) {
    this.kind = 1;
    this.code = code;
    this.host = host;
  }

  public MainThreadTask(SensorSetupActivity host, int code) {
    this.kind = 0;
    this.host = host;
    this.code = code;
  }


  @Override
  public final void run() {
    switch (this.kind) {
      case 0: {
        SensorSetupActivity activity = (SensorSetupActivity) this.host;
        // In kind 0, code is a string resource id, not a status value.
        String message = activity.getString(this.code);
        View view = LayoutInflater.from(activity).inflate(R.layout.main_thread_task, null);
        ImageView icon = (ImageView) view.findViewById(R.id.icon);
        TextView text = (TextView) view.findViewById(R.id.text);
        icon.setImageResource(R.drawable.icon_status_attention_white);
        text.setText(message);
        // Cancels the previous shared toast so that toasts don't queue up behind each other.
        Toast previous = ToastHolder.toast;
        if (previous != null) {
          previous.cancel();
        }
        ToastHolder.toast = new Toast(activity);
        // Gravity 16 is Gravity.CENTER_VERTICAL and duration 1 is Toast.LENGTH_LONG.
        ToastHolder.toast.setGravity(16, 0, 0);
        ToastHolder.toast.setDuration(1);
        ToastHolder.toast.setView(view);
        ToastHolder.toast.show();
        break;
      }
      default: {
        CameraActivity activity2 = (CameraActivity) this.host;
        // Snackbar length 0 is Snackbar.LENGTH_LONG. Codes -7, -8 and -10004 share one message,
        // and -18 has its own. -17 stops talking first; unknown codes show the same message as -17
        // but keep talking.
        switch (this.code) {
          case -18:
            Snackbar.make(activity2.findViewById(R.id.coordinator), activity2.getString(R.string.main_thread_task_snackbar_3), 0).show();
            break;
          case -17:
            activity2.stopTalking();
            Snackbar.make(activity2.findViewById(R.id.coordinator), activity2.getString(R.string.main_thread_task_snackbar_2), 0).show();
            break;
          case -7:
          case -8:
          case -10004:
            Snackbar.make(activity2.findViewById(R.id.coordinator), activity2.getString(R.string.main_thread_task_snackbar), 0).show();
            break;
          default:
            Snackbar.make(activity2.findViewById(R.id.coordinator), activity2.getString(R.string.main_thread_task_snackbar_2), 0).show();
        }
        break;
      }
    }
  }
}
