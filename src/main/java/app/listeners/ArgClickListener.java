/*
 * Routes a view click to one of two actions chosen by kind, using objects captured at
 * construction. Kind 0 treats first as a photo row holder, second as the image and third as its
 * selection ImageView, and hands them with the holder's list item to the holder's click listener.
 * Every other kind treats first as a FragmentManager and second as a camera id and shows a
 * WidgetToolsFragment.
 */
package app.listeners;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.FragmentManager;

import com.teltavio.lollipop.babyalbum.MediaStoreImage;

import app.cameraview.WidgetToolsFragment;

public final class ArgClickListener implements View.OnClickListener  {

    public ArgClickListener(Object first, Object second, Object third, int selector) {
        this.kind = selector;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    public final int kind;
    public final Object first;
    public final Object second;
    /**
     * Only the kind 0 branch reads third; the other branch ignores it.
     */
    public final Object third;

    // Runs the click handler selected by kind with the three captured arguments.
    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0: {
                SelectAlbumPhotosAdapter.PhotoRowViewHolder holder = (SelectAlbumPhotosAdapter.PhotoRowViewHolder) this.first;
                MediaStoreImage image = (MediaStoreImage) this.second;
                ImageView selectView = (ImageView) this.third;
                SelectAlbumPhotosAdapter.OnPhotoClickListener photoClickListener = holder.itemClickListener;
                SelectAlbumPhotosAdapter.ListItem item = holder.listInfo;
                photoClickListener.onPhotoClick(image, selectView, item);
                return;
            }
            default: {
                FragmentManager fragmentManager = (FragmentManager) this.first;
                String cameraId = (String) this.second;
                // Looking up the tag first keeps repeated taps from stacking a second dialog,
                // since the dialog is shown under that same tag.
                if (fragmentManager.findFragmentByTag("WidgetManagerFragment") == null) {
                    WidgetToolsFragment widgetToolsFragment = new WidgetToolsFragment();
                    Bundle bundle = new Bundle();
                    // The camera id reaches the dialog only through this arguments bundle, under
                    // arg_camera_id.
                    bundle.putString("arg_camera_id", cameraId);
                    widgetToolsFragment.setArguments(bundle);
                    widgetToolsFragment.show(fragmentManager, "WidgetManagerFragment");
                }
                return;
            }
        }
    }
}
