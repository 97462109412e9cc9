/*
 * Handles a click on the profile screen in one of two ways, chosen by the int given to the
 * constructor. Variant 0 sends the user to the system notification settings for this app. Any
 * other value opens the app's store listing through a VIEW intent that carries Custom Tabs extras.
 * The fragment is kept by reference and must be attached when the click arrives, because
 * requireActivity and requireContext throw otherwise.
 */
package app.homepage.actions;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.teltavio.lollipop.ui.fragment.homepage.ProfileFragment;
import android.net.Uri;

public final class ProfileAppRatingClickListener implements android.view.View.OnClickListener {

    public final int variant;
    public final ProfileFragment fragment;

    @Override
    public final void onClick(android.view.View it){
        // Only 0 is matched exactly; every other value, negatives included, falls through to the
        // store branch.
        switch (variant) {
            case 0:
                Fragment f = fragment;
                int p = ProfileFragment.NO_POSITION;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(f, "this$0");
                Intent i = new Intent("android.settings.APP_NOTIFICATION_SETTINGS");
                // The settings screen reads the package name from the APP_PACKAGE extra to pick
                // which app's notification page to show.
                i.putExtra("android.provider.extra.APP_PACKAGE", f.requireActivity().getPackageName());
                f.startActivity(i);
                return;
            default:
                f = fragment;
                p = ProfileFragment.NO_POSITION;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(f, "this$0");
                String url = "https://play.google.com/store/apps/details?id=" + f.requireContext().getPackageName();
                i = new Intent("android.intent.action.VIEW");
                Bundle b = new Bundle();
                // Putting the session key, here with a null binder, marks the intent as a Custom
                // Tabs request for browsers that support it.
                androidx.core.app.BundleCompat.putBinder(b, "android.support.customtabs.extra.SESSION", null);
                i.putExtras(b);
                i.putExtra("android.support.customtabs.extra.EXTRA_ENABLE_INSTANT_APPS", true);
                i.setData(Uri.parse(url));
                f.requireContext().startActivity(i, null);
                return;
        }
    }

    /**
     * Both fields are final, so one instance always performs the same action on the same fragment.
     */
    public ProfileAppRatingClickListener(ProfileFragment fragment, int i){
        this.variant = i;
        this.fragment = fragment;
    }
}
