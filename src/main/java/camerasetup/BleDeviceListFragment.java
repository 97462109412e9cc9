/*
 * Shows the BLE devices found during setup and lets the user connect to one. The adapter holds a
 * reference to the activity's scanResults list, so devices the scan callback adds appear once it
 * calls notifyDataSetChanged. Pressing a row's connect button stops scanning, makes that device
 * the only selected one, stores it as the activity's selectedDevice and asks the activity to
 * connect. The connecting flag blocks further presses during that attempt.
 */
package camerasetup;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.teltavio.lollipop.R;
import com.teltavio.lollipop.camerasetup.CameraSetupActivity;

import java.util.List;

public class BleDeviceListFragment extends DeviceListBaseFragment {

  public DeviceAdapter adapter;
  public boolean connecting;

  @Override
  public final View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    final View view = super.onCreateView(inflater, container, savedInstanceState);
    titleView.setText(R.string.camera_setup_btdevice_select_title);

    // Cleared on each view creation, so the list accepts a connect press again after the view is
    // rebuilt.
    connecting = false;

    final List<BleDeviceInfo> scanResults = (setupActivity != null)
        ? setupActivity.scanResults
        : null;
    adapter = new DeviceAdapter(scanResults);
    deviceList.setAdapter(adapter);
    deviceList.setOnItemClickListener(new DeviceItemClickListener());
    return view;
  }

  /**
   * Caches a row's child views in the row's tag, so recycled rows skip repeated findViewById
   * lookups.
   */
  public static final class ViewHolder {

    public TextView nameView;
    public TextView addressView;
    public Button connectButton;
    public View selectedIcon;
    public View separator;
  }

  public final class DeviceAdapter extends BaseAdapter {

    public final List<BleDeviceInfo> devices;

    public DeviceAdapter(List<BleDeviceInfo> scanResults) {
      devices = scanResults;
    }

    @Override
    public final int getCount() {
      return devices.size();
    }

    @Override
    public final Object getItem(int position) {
      return devices.get(position);
    }

    @Override
    public final long getItemId(int position) {
      // Ids are positions, so an id changes when the list order changes.
      return position;
    }

    @Override
    public final View getView(final int position, View convertView, ViewGroup parent) {
      View view;
      ViewHolder holder;

      // A recycled row already carries its holder; only new rows are inflated and looked up.
      if (convertView != null) {
        view = convertView;
        holder = (ViewHolder) view.getTag();
      } else {
        holder = new ViewHolder();
        view = inflater.inflate(R.layout.device_list_item, null);
        holder.nameView = (TextView) view.findViewById(R.id.device_name);
        holder.addressView = (TextView) view.findViewById(R.id.device_address);
        holder.connectButton = (Button) view.findViewById(R.id.connect_wifi);
        holder.selectedIcon = view.findViewById(R.id.selected_icon);
        view.findViewById(R.id.selected_text);
        holder.separator = view.findViewById(R.id.item_separator);
        view.setTag(holder);
      }

      final BleDeviceInfo device = devices.get(position);
      // A selected device shows its icon in place of the connect button, and the separator is
      // hidden when the list has a single row.
      holder.connectButton.setVisibility(device.selected ? View.INVISIBLE : View.VISIBLE);
      holder.selectedIcon.setVisibility(device.selected ? View.VISIBLE : View.INVISIBLE);
      holder.separator.setVisibility(devices.size() == 1 ? View.INVISIBLE : View.VISIBLE);
      holder.nameView.setText(device.name);
      holder.addressView.setText(device.address);
      holder.connectButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // Ignores presses while a connection attempt from this fragment is in progress.
          if (getFragment().connecting)
            return;
          final BleDeviceInfo device = devices.get(position);
          final BleDeviceListFragment fragment = getFragment();
          final Activity activity = fragment.setupActivity;

          if (activity != null && !activity.isFinishing()) {
            CameraSetupActivity setupActivity = fragment.setupActivity;
            if (setupActivity != null) {
              // Scanning stops on any accepted press, even in reset setup where no connection is
              // started below.
              setupActivity.stopBleScan();
            }
            final CameraSetupActivity setupActivity1 = fragment.setupActivity;
            // In reset setup the handler ends here, after stopping the scan; otherwise the device
            // becomes the activity's selectedDevice.
            if ((setupActivity1 != null) ? !setupActivity1.isResetSetup() : true) {
              if (setupActivity1 != null) {
                setupActivity1.selectedDevice = device;
              }
              // Set before connecting so that a second press on any row returns early.
              fragment.connecting = true;
              device.selected = true;
              final DeviceAdapter adapter = fragment.adapter;
              // Only the chosen device stays marked as selected
              for (final BleDeviceInfo d : adapter.devices) {
                if (device != d)
                  d.selected = false;
              }

              // Redraws the rows so the chosen one shows its icon and the others show their
              // connect buttons.
              adapter.notifyDataSetChanged();
              CameraSetupActivity setupActivity2 = fragment.setupActivity;
              if (setupActivity2 != null) {
                setupActivity2.connectBleDevice(device);
              }
            }
          }
        }
      });
      view.setTag(holder);
      return view;
    }

    /**
     * Gives the click listener the enclosing fragment, whose connecting flag, adapter and activity
     * it reads at click time.
     */
    final BleDeviceListFragment getFragment() {
      return BleDeviceListFragment.this;
    }

  }

}
