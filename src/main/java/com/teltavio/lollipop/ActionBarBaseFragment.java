/*
 * Base fragment that, on attach, keeps its host both as a MainActivity and as a Context, and
 * forwards action bar, drawer and home-as-up requests to that host. Subclasses supply their own
 * view and may override onBackPressed.
 */
package com.teltavio.lollipop;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class ActionBarBaseFragment extends Fragment {

    protected Context context;
    private MainActivity activity;

    public ActionBarBaseFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast requires the host to be a MainActivity; any other activity throws
        // ClassCastException here.
        this.activity = (MainActivity) activity;
        this.context = activity;
    }

    public ActionBarHelper getActionBar() {
        return activity != null ? activity.getActionBarHelper() : null;
    }

    public void dismissDrawer() {
        if (activity != null) {
            activity.dismissDrawer();
        }
    }

    /**
     * Unlike the two methods above, this has no null check, so call it only after onAttach.
     */
    protected void setHomeAsUp(boolean homeAsUp) {
        activity.setHomeAsUp(homeAsUp);
    }

    public MainActivity getMainActivity() {
        return activity;
    }

    public boolean onBackPressed() {
        return false;
    }

}
