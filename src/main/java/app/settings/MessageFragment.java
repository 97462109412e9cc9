/*
 * Shows one message screen built from a layout, an image, a text and an optional caution view, all
 * driven by four public fields. onCreate restores those fields from the saved-state bundle, and
 * onSaveInstanceState writes them back under the same keys, so they survive the fragment being
 * recreated. onCreateView then builds the view from their current values.
 */
package app.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.camera.dialog.AppRequestManager;
import app.camera.dialog.AppUtils;
import com.teltavio.lollipop.R;
import com.bumptech.glide.Glide;

public class MessageFragment extends Fragment {
    /**
     * Each key is the class's simple name joined with a suffix by AppUtils.concat; saving and
     * restoring both use these constants.
     */
    public static final String KEY_IMAGE_RES_ID = AppUtils.concat(MessageFragment.class.getSimpleName(), ".imageResId");
    public static final String KEY_STRING_RES_ID = AppUtils.concat(MessageFragment.class.getSimpleName(), ".stringResId");
    public static final String KEY_LAYOUT_RES_ID = AppUtils.concat(MessageFragment.class.getSimpleName(), ".layoutResId");
    public static final String KEY_CAUTION = AppUtils.concat(MessageFragment.class.getSimpleName(), ".caution");

    public int layoutResId;

    public int imageResId;
    /**
     * Holds the message text itself, even though it is saved under KEY_STRING_RES_ID.
     */
    public String stringText;
    public boolean caution;

    public ImageView imageView;

    public MessageFragment() {
        // Required empty public constructor
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Each value is read only if its key is present, so a missing key leaves that field at
            // its current value.
            if (savedInstanceState.containsKey(KEY_IMAGE_RES_ID)) {
                this.imageResId = savedInstanceState.getInt(KEY_IMAGE_RES_ID);
            }
            if (savedInstanceState.containsKey(KEY_STRING_RES_ID)) {
                this.stringText = savedInstanceState.getString(KEY_STRING_RES_ID);
            }
            if (savedInstanceState.containsKey(KEY_LAYOUT_RES_ID)) {
                this.layoutResId = savedInstanceState.getInt(KEY_LAYOUT_RES_ID);
            }
            if (savedInstanceState.containsKey(KEY_CAUTION)) {
                this.caution = savedInstanceState.getBoolean(KEY_CAUTION);
            }
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(layoutResId, container, false);
        // The inflated layout must contain views with the ids image, message and caution; the last
        // two are used without a null check.
        imageView = view.findViewById(R.id.image);
        ((AppRequestManager) Glide.with(this))
                .loadResource(imageResId)
                .into(imageView);

        TextView textView = (TextView)view.findViewById(R.id.message);
        textView.setText(stringText);
        // A false caution uses GONE, so the caution view takes no space in the layout.
        view.findViewById(R.id.caution).setVisibility(caution ? View.VISIBLE : View.GONE);

        return view;
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putInt(KEY_LAYOUT_RES_ID, layoutResId);
        outState.putInt(KEY_IMAGE_RES_ID, imageResId);
        outState.putString(KEY_STRING_RES_ID, stringText);
        outState.putBoolean(KEY_CAUTION, caution);
    }
}
