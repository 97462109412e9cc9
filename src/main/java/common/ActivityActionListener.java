package common;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * Snackbar action of a denied permission: opens this app's system details page, where the
 * permission can be granted. The type says which screen asks (1: video summary player).
 */
public final class ActivityActionListener implements View.OnClickListener {
    public final Activity activity;
    public final int type;

    public ActivityActionListener(Activity activity, int type) {
        this.activity = activity;
        this.type = type;
    }

    @Override
    public final void onClick(View view) {
        Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
        intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivity(intent);
    }
}
