// Stand-in for the Facebook SDK share module (com.facebook.android:facebook-share), which no registry here serves.
package com.facebook.share.model;

import java.util.ArrayList;
import java.util.List;

public final class SharePhotoContent extends ShareContent {
    private final List<SharePhoto> photos;

    private SharePhotoContent(Builder builder) {
        photos = new ArrayList<>(builder.photos);
    }

    public List<SharePhoto> getPhotos() { return photos; }

    public static final class Builder {
        private final List<SharePhoto> photos = new ArrayList<>();

        public Builder addPhoto(SharePhoto photo) {
            // A null photo is added here, unlike the SDK, which skips it.
            photos.add(photo);
            return this;
        }

        public SharePhotoContent build() { return new SharePhotoContent(this); }
    }
}
