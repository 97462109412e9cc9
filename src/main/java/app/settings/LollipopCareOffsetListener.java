/*
 * Fades the care screen's toolbar title as its app bar moves. The title's alpha is set from the
 * bar's y position divided by the bar's total scroll range.
 */
package app.settings;

import android.widget.TextView;

import com.teltavio.lollipop.R;
import com.teltavio.lollipop.usersettings.LollipopCareActivity;
import com.google.android.material.appbar.AppBarLayout;
import kotlin.jvm.internal.Intrinsics;

public final class LollipopCareOffsetListener implements AppBarLayout.OnOffsetChangedListener {
    public final LollipopCareActivity activity;
    @Override
    public final void onOffsetChanged(AppBarLayout appBarLayout, int i) {
        LollipopCareActivity activity = this.activity;
        Intrinsics.checkNotNullParameter(activity, "this$0");
        /* Map the app bar's position to a fraction of its total scroll range */
        float y = appBarLayout.getY() / ((AppBarLayout)activity.findViewById(R.id.app_bar)).getTotalScrollRange();
        TextView textView = (TextView)activity.findViewById(R.id.toolbar_title);
        // abs makes a negative position give the same alpha as a positive one: a range of 200 with
        // y at -100 gives 0.5. A zero range makes the float division give NaN or infinity rather
        // than throwing.
        textView.setAlpha(Math.abs(y));
    }

    public LollipopCareOffsetListener(LollipopCareActivity lollipopCareActivity) {
        this.activity = lollipopCareActivity;
    }
}
