package com.teltavio.lollipop.adapter.item;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.teltavio.lollipop.provider.LollipopContent;

/**
 * One shared user of a camera, as the older shared-user screens see it: a view over the user's
 * shared_user row, which save writes back. It travels between those screens as a Parcelable.
 */
public class ShareUserItem implements Parcelable {
    private final LollipopContent.SharedUser sharedUser;

    /** A new user to invite, with no row yet. */
    public ShareUserItem() {
        sharedUser = new LollipopContent.SharedUser();
    }

    private ShareUserItem(Parcel in) {
        sharedUser = in.readParcelable(LollipopContent.SharedUser.class.getClassLoader());
    }

    /** The id of the shared_user row, which the server's updates and deletes name. */
    public String getUid() {
        return sharedUser.uid;
    }

    /** The shared user's own user id. */
    public String getObjectId() {
        return sharedUser.sharedUserUid;
    }

    public String getName() {
        return sharedUser.sharedUserName;
    }

    public String getEmail() {
        return sharedUser.sharedUserMail;
    }

    public String getMail() {
        return getEmail();
    }

    public void setMail(String mail) {
        sharedUser.sharedUserMail = mail;
    }

    public String getAvatar() {
        return sharedUser.sharedUserPicture;
    }

    /** One of the keys of R.array.parse_live_view_manager_invite_relation_array. */
    public String getRelationship() {
        return sharedUser.relationship;
    }

    public void setRelationship(String relationship) {
        sharedUser.relationship = relationship;
    }

    /** As the server keeps it (["admin"] or ["watchLive"]), or the one permission of an invite. */
    public String getPermissions() {
        return sharedUser.permissions;
    }

    public void setPermissions(String permissions) {
        sharedUser.permissions = permissions;
    }

    public boolean isAdmin() {
        return sharedUser.permissions != null && sharedUser.permissions.contains("admin");
    }

    public boolean isSharePaused() {
        return Boolean.parseBoolean(sharedUser.pauseShare);
    }

    public void setSharePaused(boolean sharePaused) {
        sharedUser.pauseShare = String.valueOf(sharePaused);
    }

    public boolean isVideoOnly() {
        return Boolean.parseBoolean(sharedUser.videoOnly);
    }

    public void setVideoOnly(boolean videoOnly) {
        sharedUser.videoOnly = String.valueOf(videoOnly);
    }

    /** Writes the row back to the shared_user table. */
    public void save(Context context) {
        context.getContentResolver().update(LollipopContent.SharedUser.SHARED_USER_URI,
                sharedUser.toContentValues(), "uid=?", new String[]{sharedUser.uid});
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(sharedUser, flags);
    }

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
