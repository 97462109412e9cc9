/*
 * Shows one slide of an assembly guide: an image, a subtitle, and a caution block that appears
 * only when the slide is flagged. newInstance copies the layout id and the slide's image, subtitle
 * and flag into fields through setGuide. onSaveInstanceState writes those four values to the
 * Bundle and onCreate reads them back, so a recreated fragment rebuilds the same slide in
 * onCreateView.
 */
package com.teltavio.lollipop.settings;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltavio.lollipop.R;
import com.teltavio.lollipop.util.ImageLoader;

public class AssemblySlideShowFragment extends Fragment {

    private static final String   TAG = "AssemblySlideShowFragment";
    /**
     * Each key is prefixed with TAG so the four saved values cannot collide with other entries in
     * the same state Bundle.
     */
    private static final String LAYOUT_RES_ID_KEY = TAG + ".layoutResId";
    private static final String IMAGE_RES_ID_KEY = TAG + ".imageResId";
    private static final String STRING_RES_ID_KEY = TAG + ".stringResId";
    private static final String CAUTION_KEY = TAG + ".caution";

    private int layoutResId;
    private int imageResId;
    private String text;

    private boolean caution;

    private ImageView image;
    private TextView  textView;

    public static AssemblySlideShowFragment newInstance(int layoutId, GuideFragmentAdapter.GuideSlide slide) {
        AssemblySlideShowFragment slideShowFragment = new AssemblySlideShowFragment();
        slideShowFragment.setGuide(layoutId, slide);
        return slideShowFragment;
    }

    /**
     * The values go into plain fields rather than Fragment arguments, so after the system
     * recreates the fragment they come only from the saved-state Bundle read in onCreate.
     */
    public void setGuide(int layoutId, GuideFragmentAdapter.GuideSlide slide) {
        layoutResId = layoutId;
        imageResId = slide.getResourceId();
        text = slide.getSubtitle();
        // The slide's selected flag becomes caution; true makes the caution container visible in
        // onCreateView.
        caution = slide.getSelected();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On first creation the Bundle is null and the values from setGuide stand; each key is
        // checked on its own, so a missing one leaves its field unchanged.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey(IMAGE_RES_ID_KEY)) {
                imageResId = savedInstanceState.getInt(IMAGE_RES_ID_KEY);
            }
            if (savedInstanceState.containsKey(STRING_RES_ID_KEY)) {
                text = savedInstanceState.getString(STRING_RES_ID_KEY);
            }
            if (savedInstanceState.containsKey(LAYOUT_RES_ID_KEY)) {
                layoutResId = savedInstanceState.getInt(LAYOUT_RES_ID_KEY);
            }
            if (savedInstanceState.containsKey(CAUTION_KEY)) {
                caution = savedInstanceState.getBoolean(CAUTION_KEY);
            }
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // layoutResId must already hold a layout from setGuide or from restored state before the
        // view is built.
        View rootView = inflater.inflate(layoutResId, container, false);
        Log.d(TAG, "onCreateView :" + text);
        image = (ImageView) rootView.findViewById(R.id.slide_show_image);
        ImageLoader.loadImage(getActivity(), image, imageResId);
        textView = (TextView) rootView.findViewById(R.id.slide_show_text);
        textView.setText(text);

        // Show or hide the caution container
        rootView.findViewById(R.id.slide_caution_container).setVisibility(caution ? View.VISIBLE : View.GONE);

        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(LAYOUT_RES_ID_KEY, layoutResId);
        outState.putInt(IMAGE_RES_ID_KEY, imageResId);
        // The subtitle text itself, not a resource id, is stored under STRING_RES_ID_KEY and read
        // back with getString in onCreate.
        outState.putString(STRING_RES_ID_KEY, text);
        outState.putBoolean(CAUTION_KEY, caution);
    }

}
