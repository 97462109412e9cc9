/*
 * Base fragment for the camera setup screens. It binds each screen to its hosting
 * CameraSetupActivity and offers hooks that subclasses override for the view and for back
 * handling.
 */
package camerasetup;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.teltavio.lollipop.camerasetup.CameraSetupActivity;

public class BaseSetupFragment extends Fragment {

  public CameraSetupActivity setupActivity;
  public Activity activity;

  @Override
  public final void onAttach(Activity activity) {
    super.onAttach(activity);
    // The host must be a CameraSetupActivity; any other activity makes this cast throw
    // ClassCastException.
    setupActivity = (CameraSetupActivity) activity;
    this.activity = activity;
  }

  @Override
  public final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    return null;
  }

  @Override
  public final void onDetach() {
    super.onDetach();
  }

  public boolean isHandlingBack() {
    return false;
  }

  public final void setProgressVisible(boolean visible) {
    // Before attach setupActivity is null and the call does nothing; INVISIBLE keeps the back
    // button's layout space.
    if (null != setupActivity) {
      setupActivity.backButton.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }
  }

}
