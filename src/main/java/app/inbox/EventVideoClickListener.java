/*
 * Handles two buttons on the event video screen, chosen by the type set at construction. Type 0
 * acts as the back button. Any other type opens this app's own page in the system app-details
 * settings.
 */
package app.inbox;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.activity.ComponentActivity;

import com.teltavio.lollipop.inbox.EventVideoActivity;
import kotlin.jvm.internal.Intrinsics;

public final class EventVideoClickListener implements View.OnClickListener {
    public final int type;
    public final EventVideoActivity activity;
    @Override
    public final void onClick(View view) {
        switch (type) {
            case 0:
                {
                    ComponentActivity componentActivity = this.activity;
                    Intrinsics.checkNotNullParameter(componentActivity, "this$0");
                    componentActivity.onBackPressed();
                    return;
                }
            default:
                {
                    Context context = this.activity;
                    Intrinsics.checkNotNullParameter(context, "this$0");
                    // The package: URI built from this app's package name points the settings
                    // screen at this app's entry.
                    Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                    intent.setData(Uri.fromParts("package", context.getPackageName(), null));
                    context.startActivity(intent);
                    return;
                }
        }
    }

    public EventVideoClickListener(EventVideoActivity eventVideoActivity, int i) {
        this.type = i;
        this.activity = eventVideoActivity;
    }
}
