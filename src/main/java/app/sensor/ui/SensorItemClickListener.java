/*
 * Passes a click on a sensor list row to the owning fragment's selection listener, together with
 * the fragment's camera UID and the sensor at the clicked position.
 */
package app.sensor.ui;

import android.view.View;
import android.widget.AdapterView;

import com.teltavio.lollipop.communication.SensorInfo;

import kotlin.jvm.internal.Intrinsics;

public final class SensorItemClickListener implements AdapterView.OnItemClickListener {
	public final SensorSetupSensorListFragment owner;


	public SensorItemClickListener(SensorSetupSensorListFragment owner) {
		this.owner = owner;
	}

	@Override
	public final void onItemClick(AdapterView adaptervew, View view, int position, long k) {
		Intrinsics.checkNotNullParameter(this.owner, "this$0");
		SensorSetupSensorListFragment.OnSensorSelectedListener onSensorSelectedListener = this.owner.listener;
		// Both listener and cameraUid must be set before any click; otherwise the click throws
		// UninitializedPropertyAccessException.
		if (onSensorSelectedListener == null) {
			Intrinsics.throwUninitializedPropertyAccessException("listener");
			throw null;
		}

		String cameraUid = this.owner.cameraUid;
		if (cameraUid == null) {
			Intrinsics.throwUninitializedPropertyAccessException("cameraUid");
			throw null;
		}

		// position indexes sensorList directly, so the list must match the adapter's rows, and
		// each entry must be a SensorInfo.
		Object sensor = this.owner.sensorList.get(position);
		Intrinsics.checkNotNullExpressionValue(sensor, "sensors[position]");
		onSensorSelectedListener.onSensorSelected(cameraUid, (SensorInfo) sensor);
	}
}
