/*
 * Handles a profile-screen click in one of two ways, picked by the constructor's int. Variant 0
 * shows a BooleanChoiceDialog as a child of the fragment. Any other value opens the terms of
 * service address read from AppConfig, through a VIEW intent carrying Custom Tabs extras and
 * started from the fragment's context.
 */
package app.homepage.actions;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.teltavio.lollipop.ui.fragment.homepage.ProfileFragment;

import app.settings.BooleanChoiceDialog;
import android.net.Uri;
import com.teltavio.lollipop.config.AppConfig;

public final class ProfileFeedbackClickListener implements android.view.View.OnClickListener {

    public final int variant;
    public final ProfileFragment fragment;

    @Override
    public final void onClick(android.view.View it){
        // Only 0 is matched exactly; every other value opens the terms page.
        switch (variant) {
            case 0:
                Fragment f = fragment;
                int p = ProfileFragment.NO_POSITION;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(f, "this$0");
                // The child fragment manager ties the dialog to this fragment rather than to the
                // activity; it is shown with an empty tag.
                new BooleanChoiceDialog().show(f.getChildFragmentManager(), "");
                return;
            default:
                f = fragment;
                p = ProfileFragment.NO_POSITION;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(f, "this$0");
                // The address is read from AppConfig on every click rather than once at
                // construction.
                String url = AppConfig.getInstance().getString("terms_of_service");
                Intent i = new Intent("android.intent.action.VIEW");
                Bundle b = new Bundle();
                androidx.core.app.BundleCompat.putBinder(b, "android.support.customtabs.extra.SESSION", null);
                i.putExtras(b);
                i.putExtra("android.support.customtabs.extra.EXTRA_ENABLE_INSTANT_APPS", true);
                i.setData(Uri.parse(url));
                f.requireContext().startActivity(i, null);
                return;
        }
    }

    /**
     * Both fields are final, so the chosen branch never changes for an instance.
     */
    public ProfileFeedbackClickListener(ProfileFragment fragment, int i){
        this.variant = i;
        this.fragment = fragment;
    }
}
