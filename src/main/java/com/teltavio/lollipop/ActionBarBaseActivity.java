package com.teltavio.lollipop;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import app.camera.dialog.ActionBarController;

public abstract class ActionBarBaseActivity extends AppCompatActivity {
    /** The result a screen sets to have every settings screen above it close. */
    public static final int RESULT_CODE_FINISH_ALL = RESULT_FIRST_USER;
    public ActionBarController toolbarHelper; // 自身的ActionBar
    @Override
    public final void setContentView(int layoutId) {
        super.setContentView(layoutId);
        View rootView = findViewById(R.id.originalRootView);
        toolbarHelper = new ActionBarController(this, rootView);
        onContentViewReady();
    }
    /**
     * 請實作此方法，在個別Activity的onCreate裡控制action bar
     */
    public abstract void onContentViewReady();

}
