/*
 * Row clicks are ignored; devices are picked through each row's connect button.
 */
package camerasetup;

import android.view.View;
import android.widget.AdapterView;

public final class DeviceItemClickListener implements android.widget.AdapterView.OnItemClickListener {

  @Override
  public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
  }

}
