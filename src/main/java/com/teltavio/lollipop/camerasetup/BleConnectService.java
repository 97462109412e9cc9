/*
 * A bound Android service that holds one Bluetooth LE GATT connection and turns its GATT callbacks
 * into app-wide broadcast Intents. A client binds, gets the service object through BleBinder, and
 * then calls connect with a device address and later readCharacteristic. Results never come back
 * as return values; they arrive as broadcasts sent from gattCallback. A successful connection
 * starts service discovery, and a failed discovery disconnects. Characteristic callbacks attach a
 * DATA_TYPE code and the raw bytes, chosen by UUID prefix, while descriptor callbacks send only
 * the owning characteristic's UUID; unbinding closes the connection.
 */
package com.teltavio.lollipop.camerasetup;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import java.util.UUID;

public class BleConnectService extends Service {
    public static final UUID CLIENT_CONFIG_UUID =
            UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /**
     * Address from the last connect call that built a new connection; connect compares against it
     * to decide whether the existing BluetoothGatt can simply reconnect.
     */
    public String deviceAddress;

    public BluetoothManager bluetoothManager;
    public BluetoothAdapter bluetoothAdapter;
    /**
     * The single open GATT client, or null. connect closes the old one before replacing it, and
     * onUnbind closes it and sets it back to null.
     */
    public BluetoothGatt bluetoothGatt;

    public final BleBinder binder = new BleBinder();

    /**
     * Local binder: a bound client calls getService to reach this instance and then calls connect
     * or readCharacteristic on it directly.
     */
    public final class BleBinder extends Binder {
        public BleConnectService getService() {
            return BleConnectService.this;
        }
    }

    public final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                broadcastAction(BleConnectService.this, "com.teltavio.lollipop.ble.ACTION_GATT_CONNECTED");
                // Discovery starts on the stored field right after the connected broadcast, so
                // listeners see ACTION_GATT_CONNECTED before ACTION_GATT_SERVICES_DISCOVERED.
                bluetoothGatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // Only a broadcast happens on disconnect; the BluetoothGatt stays open until
                // connect replaces it or onUnbind closes it.
                broadcastAction(BleConnectService.this, "com.teltavio.lollipop.ble.ACTION_GATT_DISCONNECTED");
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            // A failed discovery drops the link, so listeners get the disconnected action
            // through onConnectionStateChange.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                broadcastAction(BleConnectService.this, "com.teltavio.lollipop.ble.ACTION_GATT_SERVICES_DISCOVERED");
            } else {
                gatt.disconnect();
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt,
                                         BluetoothGattCharacteristic characteristic,
                                         int status) {
            // A failed read sends nothing, so a listener waiting for ACTION_CHARACTERISTIC_READ
            // gets no reply for that request.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                broadcastCharacteristic(BleConnectService.this,
                        "com.teltavio.lollipop.ble.ACTION_CHARACTERISTIC_READ", characteristic);
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt,
                                         BluetoothGattCharacteristic characteristic,
                                         int status) {
            // Only successful writes are reported; a failed write sends no broadcast.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                broadcastCharacteristic(BleConnectService.this,
                        "com.teltavio.lollipop.ble.ACTION_WRITE_DATA_SUCCESS", characteristic);
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt,
                                            BluetoothGattCharacteristic characteristic) {
            // Notifications carry no status, so each one is broadcast.
            broadcastCharacteristic(BleConnectService.this,
                    "com.teltavio.lollipop.ble.ACTION_CHARACTERISTIC_CHANGED", characteristic);
        }

        @Override
        public void onDescriptorRead(BluetoothGatt gatt,
                                     BluetoothGattDescriptor descriptor,
                                     int status) {
            // Sent whatever the status is, and the intent carries only the characteristic UUID,
            // not the descriptor value.
            broadcastDescriptorInfo(BleConnectService.this, "com.teltavio.lollipop.ble.ACTION_DESCRIPTOR_READ", descriptor);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt,
                                      BluetoothGattDescriptor descriptor,
                                      int status) {
            // As with descriptor reads, the status is not checked.
            broadcastDescriptorInfo(BleConnectService.this, "com.teltavio.lollipop.ble.ACTION_DESCRIPTOR_WRITE",
                    descriptor);
        }
    };

    /**
     * Normal action broadcast, without any additional data
     */
    public static void broadcastAction(BleConnectService service, String action) {
        Intent intent = new Intent(action);
        service.sendBroadcast(intent);
    }

    /**
     * The characteristic's data will be sent with this broadcast
     */
    public static void broadcastCharacteristic(BleConnectService service,
                                               String action,
                                               BluetoothGattCharacteristic characteristic) {
        Intent intent = new Intent(action);

        final byte[] value = characteristic.getValue();
        final String uuid = characteristic.getUuid().toString();
        if (value == null || value.length <= 0) {
            // firstly, we have to check the validity of received data
            // if no data, just broadcast the notification only
            service.sendBroadcast(intent);
            return;
        }

        // Example: a notification from a characteristic whose UUID starts with 0000c001 gets
        // DATA_TYPE 1. A read or a successful write on it gets 2, because any action other than
        // ACTION_CHARACTERISTIC_CHANGED falls to the else branch.
        if (uuid.startsWith("0000c001")) {
            if (action.equals("com.teltavio.lollipop.ble.ACTION_CHARACTERISTIC_CHANGED")) {
                intent.putExtra("com.teltavio.lollipop.ble.DATA_TYPE", 1);
            } else {
                intent.putExtra("com.teltavio.lollipop.ble.DATA_TYPE", 2);
            }
            intent.putExtra("com.teltavio.lollipop.ble.EXTRA_DATA", value);
        } else if (uuid.startsWith("0000c003")) {
            if (action.equals("com.teltavio.lollipop.ble.ACTION_CHARACTERISTIC_CHANGED")) {
                intent.putExtra("com.teltavio.lollipop.ble.DATA_TYPE", 3);
            } else {
                intent.putExtra("com.teltavio.lollipop.ble.DATA_TYPE", 4);
            }
            intent.putExtra("com.teltavio.lollipop.ble.EXTRA_DATA", value);
        } else if (uuid.startsWith("0000c004")) {
            // The 0000c004 prefix maps to DATA_TYPE 5 for reads, writes and notifications alike.
            intent.putExtra("com.teltavio.lollipop.ble.DATA_TYPE", 5);
            intent.putExtra("com.teltavio.lollipop.ble.EXTRA_DATA", value);
        }

        // A UUID matching none of the prefixes still sends the action, but with no DATA_TYPE and
        // no EXTRA_DATA.
        service.sendBroadcast(intent);
    }

    private static void broadcastDescriptorInfo(BleConnectService service,
                                        String action,
                                        BluetoothGattDescriptor descriptor) {
        Intent intent = new Intent(action);
        // Reports which characteristic owns the descriptor, as its UUID string.
        intent.putExtra("com.teltavio.lollipop.ble.CHARACTERISTIC_UUID",
                descriptor.getCharacteristic().getUuid().toString());
        service.sendBroadcast(intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Closing here ends the link once all clients have unbound; with the field set to null,
        // the next connect always builds a fresh connection.
        if (bluetoothGatt != null) {
            bluetoothGatt.close();
            bluetoothGatt = null;
        }
        return super.onUnbind(intent);
    }

    public boolean connect(String address) {
        // Precondition: bluetoothAdapter must be set before connecting. A null adapter or a null
        // address returns false, and no callback follows.
        if (bluetoothAdapter == null || address == null) {
            return false;
        }

        // Same address with a live client: BluetoothGatt.connect is tried first, and a new
        // connection is built only if that call returns false.
        if (deviceAddress != null && address.equals(deviceAddress)
                && bluetoothGatt != null) {
            // Re-connect with previously connected device
            if (bluetoothGatt.connect()) {
                return true;
            }
        }

        final BluetoothDevice device = bluetoothAdapter.getRemoteDevice(address);
        if (device == null) {
            return false;
        }

        // The previous client is closed before it is replaced, so at most one stays open.
        if (bluetoothGatt != null) {
            bluetoothGatt.close();
        }
        // autoConnect false requests a direct connection. The true returned below means only that
        // the attempt began; the outcome arrives in onConnectionStateChange.
        bluetoothGatt = device.connectGatt(this, false, gattCallback);
        deviceAddress = address;
        return true;
    }

    public void readCharacteristic(BluetoothGattCharacteristic characteristic) {
        // Does nothing when not connected or when given null. A read result comes back only as an
        // ACTION_CHARACTERISTIC_READ broadcast, and only after a successful read.
        if (bluetoothAdapter == null || bluetoothGatt == null) {
            return;
        }
        if (characteristic == null) {
            return;
        }

        bluetoothGatt.readCharacteristic(characteristic);
    }
}
