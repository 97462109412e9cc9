package com.teltavio.lollipop

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanRecord
import android.bluetooth.le.ScanResult
import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageManager
import android.location.LocationManager
import android.view.View
import android.widget.TextView
import com.teltavio.lollipop.camerasetup.BleConnectService
import com.teltavio.lollipop.camerasetup.CameraSetupActivity
import com.teltavio.lollipop.provider.LollipopProvider
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * A new camera is set up as the baby profile starts it: the phone (Robolectric's Bluetooth, as the
 * host gives it) scans, and the camera stand-in advertises itself; it shows in the device list.
 */
@RunWith(RobolectricTestRunner::class)
class CameraSetupTest {
    @After
    fun tearDown() { stopKoin() }

    @Test
    fun advertisingCameraShowsInTheDeviceList() {
        val app = RuntimeEnvironment.getApplication()
        Robolectric.setupContentProvider(LollipopProvider::class.java, app.getString(R.string.provider_authority))
        // the phone: BLE, Bluetooth and location on, the Bluetooth permissions granted
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true)
        shadowOf(app).grantPermissions("android.permission.BLUETOOTH_SCAN", "android.permission.BLUETOOTH_CONNECT")
        shadowOf(app.getSystemService(LocationManager::class.java)).setLocationEnabled(true)
        val adapter = app.getSystemService(BluetoothManager::class.java).adapter
        shadowOf(adapter).setState(BluetoothAdapter.STATE_ON)

        val bleIntent = Intent(app, BleConnectService::class.java) // the activity binds the BLE connection service
        val binder = Robolectric.buildService(BleConnectService::class.java, bleIntent).create().get().onBind(bleIntent)
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bleIntent, ComponentName(app, BleConnectService::class.java), binder)

        val setup = Robolectric.buildActivity(CameraSetupActivity::class.java,
            CameraSetupActivity.createIntent(app, "baby1", "Mia")).setup().get()
        repeat(3) { setup.findViewById<View>(R.id.button).performClick() } // Wi-Fi near, power on, search
        val scanner = shadowOf(adapter.bluetoothLeScanner)
        idleUntil { scanner.scanCallbacks.isNotEmpty() }

        // the camera advertises "Lollipop-A1" from a camera address
        val device = adapter.getRemoteDevice("16:2D:0A:11:22:33")
        val name = "Lollipop-A1".toByteArray()
        val record = ScanRecord.parseFromBytes(byteArrayOf((name.size + 1).toByte(), 0x09) + name)
        scanner.scanCallbacks.first().onScanResult(ScanSettingsCallbackType, ScanResult(device, record, -50, 0L))
        idleUntil { setup.findViewById<TextView>(R.id.device_name)?.text?.toString() == "Lollipop-A1" }
    }

    private companion object {
        const val ScanSettingsCallbackType = 1 // ScanSettings.CALLBACK_TYPE_ALL_MATCHES
    }
}
