/*
 * Inflates the shared device-list layout for the setup list screens and exposes its title, its
 * list and an inflater for subclass adapters.
 */
package camerasetup;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.teltavio.lollipop.R;

public class DeviceListBaseFragment extends BaseSetupFragment {

  public TextView titleView;
  public ListView deviceList;
  public LayoutInflater inflater;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.cs_device_list, container, false);
    titleView = view.findViewById(R.id.title);
    deviceList = view.findViewById(R.id.devices);
    // This inflater comes from the activity's system service, so the fragment must be attached.
    this.inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    // Shows the activity's back button whenever a list screen is created.
    setProgressVisible(true);
    return view;
  }

}
