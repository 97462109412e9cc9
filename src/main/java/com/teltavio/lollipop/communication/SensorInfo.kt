package com.teltavio.lollipop.communication

import android.os.Parcel
import android.os.Parcelable

/**
 * A sensor the camera found in a scan ("sensor_list" entries): its name, MAC address and signal
 * strength. Parcelable so the list can be passed to the sensor list screen.
 */
class SensorInfo(val name: String, val mac: String, val rssi: Int) : Parcelable {

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(name)
        dest.writeString(mac)
        dest.writeInt(rssi)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<SensorInfo> {
        override fun createFromParcel(source: Parcel): SensorInfo =
            SensorInfo(source.readString() ?: "", source.readString() ?: "", source.readInt())

        override fun newArray(size: Int): Array<SensorInfo?> = arrayOfNulls(size)
    }
}
