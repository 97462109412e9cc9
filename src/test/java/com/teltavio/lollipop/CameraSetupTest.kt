package com.teltavio.lollipop

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattCharacteristic.PROPERTY_INDICATE
import android.bluetooth.BluetoothGattCharacteristic.PROPERTY_NOTIFY
import android.bluetooth.BluetoothGattCharacteristic.PROPERTY_READ
import android.bluetooth.BluetoothGattCharacteristic.PROPERTY_WRITE
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothGattService
import android.bluetooth.BluetoothManager
import android.bluetooth.le.ScanRecord
import android.bluetooth.le.ScanResult
import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageManager
import android.location.LocationManager
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.wifi.WifiManager
import android.view.View
import android.widget.EditText
import android.widget.TextView
import app.repository.BabyRepository
import app.camera.dialog.DialogHelper
import app.ui.MessageDialog
import com.teltavio.lollipop.camerasetup.BleConnectService
import com.teltavio.lollipop.camerasetup.CameraSetupActivity
import com.teltavio.lollipop.camerasetup.SessionListFragment
import com.teltavio.lollipop.connectivity.ConnectivityController
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.shadows.ShadowWifiInfo
import java.net.InetAddress
import java.nio.ByteBuffer
import java.util.UUID
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * A new camera is set up as the baby profile starts it: the phone (Robolectric's Bluetooth, as the host gives it)
 * scans and the camera stand-in advertises itself; it shows in the device list. The user connects to it, the camera
 * offers its set-up service over GATT and lists the Wi-Fi it sees; the user picks one and types its password, the
 * camera first refuses (its record leaves the server), then reports it joined, and the camera is bound to the baby on the server.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi") // a 1080x1920 phone
class CameraSetupTest {
    @After
    fun tearDown() { stopKoin() }

    @Test
    fun advertisingCameraIsListedJoinsTheWifiAndIsBound() {
        val app = RuntimeEnvironment.getApplication()
        signUpWithBaby("setup")
        val baby = onBackground { GlobalContext.get().get<BabyRepository>().getBabies() }.first()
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
            CameraSetupActivity.createIntent(app, baby.objectId, baby.babyName)).setup().get()
        drawScreen(setup, "setup-first")
        assertOnScreen(setup.findViewById(R.id.button))
        repeat(3) { setup.findViewById<View>(R.id.button).performClick() } // Wi-Fi near, power on, search
        val scanner = shadowOf(adapter.bluetoothLeScanner)
        idleUntil { scanner.scanCallbacks.isNotEmpty() }

        // the camera advertises "Lollipop-A1" from a camera address
        val device = adapter.getRemoteDevice("16:2D:0A:11:22:33")
        val name = "Lollipop-A1".toByteArray()
        val record = ScanRecord.parseFromBytes(byteArrayOf((name.size + 1).toByte(), 0x09) + name)
        scanner.scanCallbacks.first().onScanResult(ScanSettingsCallbackType, ScanResult(device, record, -50, 0L))
        idleUntil { setup.findViewById<TextView>(R.id.device_name)?.text?.toString() == "Lollipop-A1" }
        drawScreen(setup, "setup-devices")
        assertOnScreen(setup.findViewById(R.id.device_name), setup.findViewById(R.id.connect_wifi))

        // The camera's set-up service: c001 the Wi-Fi it sees, c002 the Wi-Fi to join, c003 the outcome, c004 its MAC.
        val service = BluetoothGattService(uuid("c000"), BluetoothGattService.SERVICE_TYPE_PRIMARY)
        fun characteristic(id: String, properties: Int) = BluetoothGattCharacteristic(uuid(id), properties, ReadWrite).also {
            it.addDescriptor(BluetoothGattDescriptor(BleConnectService.CLIENT_CONFIG_UUID, ReadWrite))
            service.addCharacteristic(it)
        }
        val wifiList = characteristic("c001", PROPERTY_READ or PROPERTY_NOTIFY)
        val join = characteristic("c002", PROPERTY_WRITE)
        val outcome = characteristic("c003", PROPERTY_READ or PROPERTY_INDICATE)
        characteristic("c004", PROPERTY_READ).value = ByteBuffer.allocate(8).putLong(System.nanoTime()).array().copyOfRange(2, 8)

        setup.findViewById<View>(R.id.connect_wifi).performClick()
        val gatt = shadowOf(device).bluetoothGatts.single()
        shadowOf(gatt).addDiscoverableService(service)
        shadowOf(gatt).allowCharacteristicNotification(wifiList)
        shadowOf(gatt).allowCharacteristicNotification(outcome)
        shadowOf(gatt).notifyConnection(device.address)
        idleUntil { setup.findViewById<View>(R.id.button_primary) != null } // linked, its MAC read: search Wi-Fi
        drawScreen(setup, "setup-linked")
        assertOnScreen(setup.closeButton, setup.findViewById(R.id.title))
        assertEquals("Search for Wi-Fi", setup.findViewById<TextView>(R.id.button_primary).text.toString()) // the first search, not a retry
        setup.findViewById<View>(R.id.button_secondary).performClick() // cancel asks before leaving the set-up
        val leave = ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog
        assertTrue(leave.findViewById<TextView>(android.R.id.message)!!.text.startsWith("Leave camera set-up?"))
        leave.getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick()
        assertTrue(!setup.isFinishing)
        setup.findViewById<View>(R.id.button_primary).performClick()
        wifiList.value = "x3c8Home\u007f".toByteArray() // WPA network "Home", signal 0xc8; the camera notifies
        shadowOf(gatt).gattCallback.onCharacteristicChanged(gatt, wifiList)
        var networks: SessionListFragment? = null
        idleUntil { networks = setup.supportFragmentManager.findFragmentByTag(SessionListFragment::class.java.name) as? SessionListFragment
            networks?.deviceList?.adapter?.count == 1 }
        val list = networks!!.deviceList
        // picks "Home" and types its password: the camera is created on the server and given the Wi-Fi, its id and session
        fun joinHome(before: String? = null): String {
            list.performItemClick(list.adapter.getView(0, null, list), 0, 0)
            idleUntil { (ShadowDialog.getLatestDialog() as? MessageDialog)?.let { it.isShowing && DialogHelper.instance?.button === it.positiveButton } == true }
            val password = ShadowDialog.getLatestDialog() as MessageDialog
            drawView(password.window!!.decorView, "setup-wifi-password")
            assertOnScreen(password.findViewById(R.id.show_hide_checkbox))
            password.findViewById<EditText>(R.id.edit_text).setText("home-wifi-key")
            password.positiveButton.performClick()
            idleUntil { setup.babyCamera.mUid != before && join.value != null && shadowOf(gatt).latestWrittenBytes.contentEquals(join.value) &&
                String(join.value).contains(setup.babyCamera.mUid) }
            assertTrue(String(join.value).startsWith("03Home\u007fhome-wifi-key\u007f${setup.babyCamera.mUid}\u007f"))
            return setup.babyCamera.mUid
        }
        // the first time the camera refuses (paired elsewhere): the app says so, and the camera it created is gone from the server
        val refused = joinHome()
        outcome.value = "FAIL 3".toByteArray()
        shadowOf(gatt).gattCallback.onCharacteristicChanged(gatt, outcome)
        idleUntil { setup.pendingDialog?.isShowing == true }
        idleUntil { serverAsMaster("classes/camera/$refused").optInt("code") == 101 }
        setup.pendingDialog!!.positiveButton.performClick()

        // the second time it joins and says so
        val cameraId = joinHome(refused)
        outcome.value = "rtsp://192.168.1.20/live\u007f".toByteArray()
        shadowOf(gatt).gattCallback.onCharacteristicChanged(gatt, outcome)
        idleUntil { setup.isFinishing }
        assertEquals(MainActivity::class.java.name, shadowOf(setup).nextStartedActivity.component?.className)
        val camera = serverAsMaster("classes/camera/$cameraId")
        assertEquals(baby.objectId, camera.getString("baby_id"))
        assertEquals("yes", JSONObject(camera.getString("setup_status")).getString("binding"))
    }

    @Test
    fun wifiChangesReachTheConnectivityListener() {
        val app = RuntimeEnvironment.getApplication()
        val reports = mutableListOf<Boolean>()
        val controller = ConnectivityController(app) { reports += it }
        val broadcast = Intent(ConnectivityManager.CONNECTIVITY_ACTION)
        controller.onReceive(app, broadcast) // Robolectric's phone starts with its Wi-Fi down
        val info = ShadowWifiInfo.newInstance().also { shadowOf(it).setBSSID("02:00:00:00:00:01"); shadowOf(it).setInetAddress(InetAddress.getByName("192.168.1.20")) }
        shadowOf(app.getSystemService(WifiManager::class.java)).setConnectionInfo(info)
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
            ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED))
        controller.onReceive(app, broadcast)
        controller.onReceive(app, broadcast) // the same network again is no change
        assertEquals(listOf(false, true), reports)
    }

    private companion object {
        const val ScanSettingsCallbackType = 1 // ScanSettings.CALLBACK_TYPE_ALL_MATCHES
        const val ReadWrite = 0x11 // BluetoothGattCharacteristic.PERMISSION_READ or PERMISSION_WRITE
        fun uuid(short: String): UUID = UUID.fromString("0000$short-0000-1000-8000-00805f9b34fb")
    }
}
