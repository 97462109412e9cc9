/*
 * Shows one slide image as the background of an ImageView. newInstance supplies the resource id,
 * and the saved instance state carries it across recreation under the "LoginFragment.Content" key.
 */
package com.teltavio.lollipop.login;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.teltavio.lollipop.R;

/**
 * Fragment showing a single slide show image
 */
public class LoginSlideShowFragment extends Fragment {

    /**
     * A value of 0 makes setBackgroundResource clear the background. It is set by newInstance and
     * restored from the saved state.
     */
    private int backgroundResId = 0;
    private ImageView slideImage;

    /**
     * Stores the id in a field rather than in fragment arguments, so on recreation it comes back
     * only through the saved-state bundle.
     */
    public static LoginSlideShowFragment newInstance(int imageResId) {
        LoginSlideShowFragment slideShowFragment = new LoginSlideShowFragment();
        slideShowFragment.backgroundResId = imageResId;
        return slideShowFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On a fresh create there is no bundle, and the value set by newInstance stays.
        if (savedInstanceState != null && savedInstanceState.containsKey("LoginFragment.Content")) {
            backgroundResId = savedInstanceState.getInt("LoginFragment.Content");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_login_slide_show, container, false);
        slideImage = root.findViewById(R.id.slide_show_image);
        slideImage.setBackgroundResource(backgroundResId);
        return root;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Uses the same key that onCreate reads back.
        outState.putInt("LoginFragment.Content", backgroundResId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
