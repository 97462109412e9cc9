/*
 * Opens one of three configured web pages from the profile screen, chosen by the constructor's
 * int. Variant 0 opens the contact address, variant 1 the about address, and any other value the
 * support address. Each address is read from AppConfig on every click and launched with a VIEW
 * intent carrying Custom Tabs extras, started from the fragment's context. The branches differ
 * only in the config key, so adding a link means adding a case with its own key.
 */
package app.homepage.actions;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.teltavio.lollipop.ui.fragment.homepage.ProfileFragment;
import android.net.Uri;
import com.teltavio.lollipop.config.AppConfig;

public final class ProfileLinksClickListener implements android.view.View.OnClickListener {
    
    public final int variant;
    public final ProfileFragment fragment;
    
    @Override
    public final void onClick(android.view.View it){
        // Only 0 and 1 are matched; 2, negatives and any larger value all open the support page.
        switch (variant) {
            case 0: 
                Fragment f = fragment;
                int p = ProfileFragment.NO_POSITION;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(f, "this$0");
                String url = AppConfig.getInstance().getString("contact_url");
                Intent i = new Intent("android.intent.action.VIEW");
                Bundle b = new Bundle();
                // The session key with a null binder, plus the instant apps flag, marks the
                // request for Custom Tabs-capable browsers; every branch rebuilds these extras the
                // same way.
                androidx.core.app.BundleCompat.putBinder(b, "android.support.customtabs.extra.SESSION", null);
                i.putExtras(b);
                i.putExtra("android.support.customtabs.extra.EXTRA_ENABLE_INSTANT_APPS", true);
                i.setData(Uri.parse(url));
                // requireContext throws if the fragment has been detached by the time the click is
                // handled.
                f.requireContext().startActivity(i, null);
                return;
            case 1:
                f = fragment;
                p = ProfileFragment.NO_POSITION;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(f, "this$0");
                // Same launch steps as case 0, differing only in the about key.
                url = AppConfig.getInstance().getString("about_url");
                i = new Intent("android.intent.action.VIEW");
                b = new Bundle();
                androidx.core.app.BundleCompat.putBinder(b, "android.support.customtabs.extra.SESSION", null);
                i.putExtras(b);
                i.putExtra("android.support.customtabs.extra.EXTRA_ENABLE_INSTANT_APPS", true);
                i.setData(Uri.parse(url));
                f.requireContext().startActivity(i, null);
                return;
            default: 
                f = fragment;
                p = ProfileFragment.NO_POSITION;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(f, "this$0");
                // The default branch needs no return, because nothing follows the switch.
                url = AppConfig.getInstance().getString("support_url");
                i = new Intent("android.intent.action.VIEW");
                b = new Bundle();
                androidx.core.app.BundleCompat.putBinder(b, "android.support.customtabs.extra.SESSION", null);
                i.putExtras(b);
                i.putExtra("android.support.customtabs.extra.EXTRA_ENABLE_INSTANT_APPS", true);
                i.setData(Uri.parse(url));
                f.requireContext().startActivity(i, null);
        }
    }

    /**
     * Keeps the target fragment and the branch selector for later clicks.
     */
    public ProfileLinksClickListener(ProfileFragment fragment, int i){
        this.variant = i;
        this.fragment = fragment;
    }
}
