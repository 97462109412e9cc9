/*
 * Carries a firmware update request: an action code, the target version, a time in milliseconds
 * and a result code. It is filled either from a JSON object or from a Parcel. writeToParcel and
 * the Parcel constructor use the same field order, and they must keep it for values to survive the
 * trip.
 */
package com.teltavio.lollipop.apis;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * Defines what action the user initiated for the firmware update.
 */
public class FirmwareUpdateAction implements Parcelable {
    public int userAction = 0; // 0: None, 1: update now, 2: scheduled
	public String updateVersion = "";
    public long actionTimestamp = 0; // Schedule date time
    public int updateResult = 0;

    public FirmwareUpdateAction() {

    }
    public void readFromJson(JSONObject json) {
        // The opt getters never throw. A missing key resets the field to 0, or to "" for the
        // version, instead of keeping its previous value.
        userAction = json.optInt("user_action");
        updateVersion = json.optString("update_version");
        actionTimestamp = json.optLong("action_timestamp");
        updateResult = json.optInt("update_result");
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so the contents mask is 0.
        return 0;
    }
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.userAction);
        dest.writeString(this.updateVersion);
        dest.writeLong(this.actionTimestamp);
        dest.writeInt(this.updateResult);
    }

    /**
     * Reads the fields back in exactly the order writeToParcel wrote them. Any change to one
     * method must be mirrored in the other.
     */
    public FirmwareUpdateAction(Parcel in) {
        this.userAction = in.readInt();
        this.updateVersion = in.readString();
        this.actionTimestamp = in.readLong();
        this.updateResult = in.readInt();
    }

    public static final Parcelable.Creator<FirmwareUpdateAction> CREATOR = new Parcelable.Creator<FirmwareUpdateAction>() {
        @Override
        public FirmwareUpdateAction createFromParcel(Parcel source) {
            return new FirmwareUpdateAction(source);
        }

        @Override
        public FirmwareUpdateAction[] newArray(int size) {
            return new FirmwareUpdateAction[size];
        }
    };
}
