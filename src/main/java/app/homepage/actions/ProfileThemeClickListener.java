/*
 * Serves two profile-screen actions chosen by the constructor's int. Variant 0 opens a
 * single-choice dialog of three appearance labels, pre-checks the current choice taken from stored
 * preferences, and hands selections to a ClickHandler. Any other value opens the privacy policy
 * address from AppConfig through a VIEW intent with Custom Tabs extras.
 */
package app.homepage.actions;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.teltavio.lollipop.ui.fragment.homepage.ProfileFragment;

import app.media.AppUtils;
import app.settings.list.ClickHandler;
import android.net.Uri;
import com.teltavio.lollipop.config.AppConfig;
import com.teltavio.lollipop.R;

public final class ProfileThemeClickListener implements android.view.View.OnClickListener {
    
    public final int variant;
    public final ProfileFragment fragment;
    
    @Override
    public final void onClick(android.view.View it){
        switch (variant) {
            case 0: 
                Fragment f = fragment;
                int p = ProfileFragment.NO_POSITION;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(f, "this$0");
                // Order matters: indexOf on this array picks the checked row, and the same array
                // is passed to ClickHandler, so reordering it changes both.
                String[] mode = new String[]{f.getString(R.string.profile_theme_click_listener_text_3), f.getString(R.string.profile_theme_click_listener_text_4), f.getString(R.string.profile_theme_click_listener_text_2)};
                Context context = f.getContext();
                // With no context, as when the fragment is not attached, the click does nothing
                // instead of throwing.
                if (context != null) {
                    // The current label is chosen in priority order. A stored settings_dark_theme
                    // flag wins, with true giving the text_2 label and false the text_4 label.
                    // Otherwise a stored settings_appearance string is used as is. With neither
                    // key stored, the text_3 label is the default.
                    String chosen = (AppUtils.hasPreference(context, "settings_dark_theme")) ? f.getString(AppUtils.getBooleanPrefOrDefault(context, "settings_dark_theme", false) ? R.string.profile_theme_click_listener_text_2 : R.string.profile_theme_click_listener_text_4) : (AppUtils.hasPreference(context, "settings_appearance")) ? AppUtils.getStringPref(context, "settings_appearance") : f.getString(R.string.profile_theme_click_listener_text_3);
                    androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(context, R.style.DialogTheme_Alert_SnoozeDialogFragment);
                    builder.setTitle(R.string.profile_theme_click_listener_text);
                    // If the chosen string matches no label, indexOf returns -1 and the dialog
                    // opens with no row checked.
                    builder.setSingleChoiceItems((CharSequence[])mode, kotlin.collections.ArraysKt.indexOf(mode, chosen), new ClickHandler(context, mode, 2));
                    // The negative button has no listener, so it only dismisses the dialog.
                    builder.setNegativeButton(R.string.snooze_dialog_fragment_negative, null).create().show();
                }
                return;
            default: 
                f = fragment;
                p = ProfileFragment.NO_POSITION;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(f, "this$0");
                // The privacy policy address is looked up on each click, like the other link
                // listeners.
                String url = AppConfig.getInstance().getString("privacy_policy");
                Intent i = new Intent("android.intent.action.VIEW");
                Bundle b = new Bundle();
                androidx.core.app.BundleCompat.putBinder(b, "android.support.customtabs.extra.SESSION", null);
                i.putExtras(b);
                i.putExtra("android.support.customtabs.extra.EXTRA_ENABLE_INSTANT_APPS", true);
                i.setData(Uri.parse(url));
                f.requireContext().startActivity(i, null);
        }
    }

    public ProfileThemeClickListener(ProfileFragment fragment, int i){
        this.variant = i;
        this.fragment = fragment;
    }
}
