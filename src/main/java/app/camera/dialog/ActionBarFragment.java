/*
 * Lets a fragment show its own title on the host activity's toolbar while its view exists, then
 * restore the earlier title. onActivityCreated saves the toolbar's current title and shows
 * getTitleText, and onDestroyView puts the saved title back. Both reach the toolbar through
 * getActionBar, which needs an ActionBarBaseActivity host.
 */
package app.camera.dialog;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.teltavio.lollipop.ActionBarBaseActivity;

public abstract class ActionBarFragment extends Fragment {
    public CharSequence savedTitle;

    public final ActionBarController getActionBar() {
        FragmentActivity activity = this.getActivity();
        // A detached fragment has a null activity, which also fails this test and throws.
        if (activity instanceof ActionBarBaseActivity) {
            return ((ActionBarBaseActivity) activity).toolbarHelper;
        }
        throw new RuntimeException(activity + " must extends ActionBarBaseActivity");
    }

    public abstract String getTitleText();

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        String title = this.getTitleText();
        // An empty title leaves the toolbar and savedTitle unchanged.
        if (!TextUtils.isEmpty((CharSequence) title)) {
            this.savedTitle = this.getActionBar().titleText.getText();
            this.getActionBar().setTitle(title);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (!TextUtils.isEmpty((CharSequence) this.savedTitle)) {
            this.getActionBar().setTitle(this.savedTitle.toString());
        }
    }
}
