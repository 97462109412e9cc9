/*
 * Carries one shared user's details between the list and settings screens. A cursor row is read
 * into a SharedUser and copied into flat fields. The whole item, including the SharedUser, is
 * written to and restored from a Parcel so it can travel as an Intent extra.
 */
package com.teltavio.lollipop.camerasettings.usergroup;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.teltavio.lollipop.provider.LollipopContent;

public class ShareUserItem implements Parcelable {
    public LollipopContent.SharedUser sharedUser;

    public String avatarUrl;
    public String userId;
    public String userKey;
    public String displayName;
    public String email;
    public boolean invited;
    public boolean confirmed;
    public String nickName;
    public String roleKey;
    public String cameraId;
    public int permission = 0;

    public ShareUserItem() {}

    /**
     * Several fields take differently named sources: confirmed from videoOnly, invited from
     * pauseShare, nickName from permissions, cameraId from ownerEmail and permission from invalid.
     * roleKey is lower-cased here, as in setRoleKey.
     */
    public ShareUserItem(final Cursor cursor) {
        sharedUser = new LollipopContent.SharedUser();
        sharedUser.readFromCursor(cursor);
        this.avatarUrl = sharedUser.sharedUserPicture;
        this.userId = sharedUser.uid;
        this.userKey = sharedUser.sharedUserUid;
        this.displayName = sharedUser.sharedUserName;
        this.email = sharedUser.sharedUserMail;
        this.confirmed = Boolean.valueOf(sharedUser.videoOnly);
        this.invited = Boolean.valueOf(sharedUser.pauseShare);
        this.nickName = sharedUser.permissions;
        this.roleKey = sharedUser.relationship.toLowerCase();
        this.cameraId = sharedUser.ownerEmail;
        this.permission = sharedUser.invalid;
    }

    /**
     * Reads values in exactly the order writeToParcel writes them, and changing one order without
     * the other shifts every later field. Booleans travel as single bytes, where any non-zero byte
     * reads as true.
     */
    public ShareUserItem(Parcel in) {
        sharedUser = in.readParcelable(LollipopContent.SharedUser.class.getClassLoader());
        this.avatarUrl = in.readString();
        this.userId = in.readString();
        this.userKey = in.readString();
        this.displayName = in.readString();
        this.email = in.readString();
        this.invited = in.readByte() != 0;
        this.confirmed = in.readByte() != 0;
        this.nickName = in.readString();
        this.roleKey = in.readString();
        this.cameraId = in.readString();
        this.permission = in.readInt();
    }

    public final void setRoleKey(String roleKey) {
        this.roleKey = roleKey.toLowerCase();
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    /**
     * invited and confirmed are written as 1 or 0 and must stay in this position relative to the
     * strings around them.
     */
    @Override
    public final void writeToParcel(final Parcel dest, final int flags) {
        dest.writeParcelable(this.sharedUser, flags);
        dest.writeString(this.avatarUrl);
        dest.writeString(this.userId);
        dest.writeString(this.userKey);
        dest.writeString(this.displayName);
        dest.writeString(this.email);
        dest.writeByte((byte) (this.invited ? 1 : 0));
        dest.writeByte((byte) (this.confirmed ? 1 : 0));
        dest.writeString(this.nickName);
        dest.writeString(this.roleKey);
        dest.writeString(this.cameraId);
        dest.writeInt(this.permission);
    }

    /**
     * Lets Intent extras rebuild the item through the Parcel constructor.
     */
    public static final Creator<ShareUserItem> CREATOR = new Creator<ShareUserItem>() {
        @Override
        public ShareUserItem createFromParcel(Parcel source) {
            return new ShareUserItem(source);
        }

        @Override
        public ShareUserItem[] newArray(int size) {
            return new ShareUserItem[size];
        }
    };
}
