// Stand-in for the Facebook SDK share module (com.facebook.android:facebook-share), which no registry here serves.
package com.facebook.share;

public interface Sharer {
    final class Result {
        private final String postId;

        public Result(String postId) {
            this.postId = postId;
        }

        public String getPostId() {
            return postId;
        }
    }
}
