package app.homepage.actions;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.teltavio.lollipop.ui.fragment.homepage.ProfileFragment;

import app.settings.ConfigChoiceDialog;

/**
 * Variant 0 opens the config choice dialog. Any other variant opens the terms-of-service page in a
 * browser tab.
 */
public final class ProfileFeedbackClickListener implements android.view.View.OnClickListener {

    public final int variant;
    public final ProfileFragment fragment;

    @Override
    public final void onClick(android.view.View it){
        switch (variant) {
            case 0:
                Fragment f = fragment;
                int p = ProfileFragment.NO_POSITION;
                mg.i_2.h(f, "this$0");
                // The child fragment manager ties the dialog's lifetime to this fragment.
                new ConfigChoiceDialog().show(f.getChildFragmentManager(), "");
                return;
            default:
                f = fragment;
                p = ProfileFragment.NO_POSITION;
                mg.i_2.h(f, "this$0");
                // The URL is looked up by its key, not hard-coded.
                String url = com.bumptech.glide.f_2.p0().d("terms_of_service");
                Intent i = new Intent("android.intent.action.VIEW");
                Bundle b = new Bundle();
                // The Custom Tabs session extra must be present, even when null, for a browser to
                // treat the intent as a Custom Tabs launch.
                w.h_2.b(b, "android.support.customtabs.extra.SESSION", null);
                i.putExtras(b);
                i.putExtra("android.support.customtabs.extra.EXTRA_ENABLE_INSTANT_APPS", true);
                android.support.v4.media.c_2.k(url, i, f.requireContext(), i, null);
                return;
        }
    }

    public ProfileFeedbackClickListener(ProfileFragment fragment, int i){
        this.variant = i;
        this.fragment = fragment;
    }
}
