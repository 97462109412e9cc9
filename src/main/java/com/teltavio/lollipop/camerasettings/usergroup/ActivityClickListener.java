/*
 * Hands the adapter's click handler the owning list activity, whose camera, uid, plan helper and
 * dialogs it needs.
 */
package com.teltavio.lollipop.camerasettings.usergroup;

public final class ActivityClickListener implements ShareUserAdapter.ItemClickListener {

    public final ShareUserListActivity activity;

    public ActivityClickListener(ShareUserListActivity activity) {
        this.activity = activity;
    }
}
