/*
 * Pages photo rows from the provider through one cursor, building a PhotoView per page and loading
 * its thumbnail, or its full URL when there is no thumbnail, asynchronously. The pages at
 * currentPosition - 1, currentPosition and currentPosition + 1 are kept in previousItem,
 * currentItem and nextItem. The activity reads these slots for the visible view and bitmap;
 * onPageChanged shifts them, and page creation fills them. Each finished or failed load marks its
 * item loaded and reports its position to the OnPhotoLoadListener.
 */
package com.teltavio.lollipop.photo.album;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import androidx.viewpager.widget.PagerAdapter;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.teltavio.lollipop.util.ImageLoader;
import com.teltavio.lollipop.provider.LollipopContent;
import android.graphics.drawable.BitmapDrawable;

import uk.co.senab.photoview.PhotoView;

public class PhotoViewerAdapter extends PagerAdapter
        implements GestureDetector.OnDoubleTapListener {

    /**
     * Called when each page's load succeeds or fails, with that page's position, which need not be
     * the visible page.
     */
    interface OnPhotoLoadListener {
        void onPhotoLoadFinished(int position);
    }

    private Context context;
    private Cursor cursor;

    private OnPhotoLoadListener pageListener;

    /**
     * Stays -1 until the constructor sets it from the passed position or from the id match.
     */
    private int currentPosition = -1;

    /**
     * Each slot is null until the pager creates the page at that offset from currentPosition.
     */
    private PhotoItem previousItem = null;
    private PhotoItem currentItem = null;
    private PhotoItem nextItem = null;

    private boolean sortAscending = false;

    public int getCurrentPosition() {
        return currentPosition;
    }

    public PhotoView getCurrentPhotoView() {
        return currentItem != null ? currentItem.photoView : null;
    }

    public Bitmap getCurrentBitmap() {
        return currentItem != null ? currentItem.bitmap : null;
    }

    /**
     * Reports true when the current page has not been created yet, so onPageSelected opens no
     * dialog for it.
     */
    public boolean isCurrentLoaded() {
        return currentItem != null ? currentItem.loaded : true;
    }

    /**
     * Used for the activity's own first-image load. It is ignored if the current page does not
     * exist yet, and it leaves loaded unchanged.
     */
    public void setCurrentBitmap(Bitmap bitmap) {
        if (currentItem == null) {
            return;
        }

        currentItem.bitmap = bitmap;
        currentItem.photoView.setImageBitmap(bitmap);
    }

    /**
     * Constructor.
     *
     * @param context  relate context
     * @param position relate position
     */
    public PhotoViewerAdapter(Context context, int position, long id, String selection, String[] selectionArgs, boolean isAsc) {
        this.context = context;
        this.sortAscending = isAsc;

        // The cursor is first moved to the passed row; the id search below may replace that row.
        queryPhotos(position, selection, selectionArgs);

        // default position is set by id or position
        if (id >= 0) { //verify the pass in id is valid
            // should convert id to position
            cursor.moveToFirst();
            for (int i = 0; i < cursor.getCount(); i++) {
                if (cursor.getLong(cursor.getColumnIndex("_id")) == id) {
                    position = cursor.getPosition();
                    break;
                }
                cursor.moveToNext();
            }
        }

        currentPosition = position;
    }

    @Override
    public boolean onDoubleTap(MotionEvent motionEvent) {
        // only get current image view and zoom
        Log.d("PhotoViewerAdapter", "onDoubleTap");

        // Toggles between normalScale (1x) and maxScale (3x). Any zoom other than exactly 1x, such
        // as a pinch to 2x, returns to 1x.
        if (currentItem.photoView.getScale() == normalScale)
            currentItem.photoView.setScale(maxScale, true);
        else
            currentItem.photoView.setScale(normalScale, true);

        return true;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent motionEvent) {
        return false;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent motionEvent) {
        return false;
    }

    /**
     * Replaces the cursor with a fresh provider query ordered by created_time, descending unless
     * sortAscending is set, and moves it to position. If that row's column 2 matches currentItem's
     * uid, the item is kept in savedItem so createPageView can reuse its view and bitmap instead
     * of reloading.
     */
    public void queryPhotos(int position, String selection, String[] selectionArgs) {
        String sortOrder = sortAscending ? "created_time asc" : "created_time desc";

        if (cursor != null)
            cursor.close();

        cursor = context.getContentResolver()
                .query(
                        LollipopContent.BabyPhoto.CONTENT_URI,
                        LollipopContent.BabyPhoto.PROJECTION,
                        selection,
                        selectionArgs,
                        sortOrder);

        if (cursor != null)
            cursor.moveToPosition(position);

        if (cursor != null && !cursor.isBeforeFirst() && !cursor.isAfterLast()
                && currentItem != null && currentItem.uid != null && currentItem.uid.equals(cursor.getString(2))) {
            savedItem = currentItem;
            Log.d("PhotoViewerAdapter", "save item..." + position);
        }
    }

    /**
     * Shifts the slots one step toward the new position: moving forward makes the old current the
     * previous and the old next the current, and moving back does the reverse. A jump of several
     * pages still shifts once, and an equal position changes nothing. createPageView fills the
     * freed slot when the pager builds that neighbour.
     */
    public void onPageChanged(int position) {
        if (currentPosition > position) {
            nextItem = currentItem;
            currentItem = previousItem;
        } else if (currentPosition < position) {
            previousItem = currentItem;
            currentItem = nextItem;
        }

        currentPosition = position;
    }

    /**
     * Reads the row id from column 0 and loads the full record through fromId. It moves the shared
     * cursor as a side effect.
     */
    public Object getItem(int position) {
        cursor.moveToPosition(position);
        long id = cursor.getLong(0);
        LollipopContent.BabyPhoto photo = LollipopContent.BabyPhoto.fromId(context, id);

        return photo;
    }

    @Override
    public int getCount() {
        return cursor.getCount();
    }

    /**
     * Either reuses savedItem when it matches this position and row uid, or builds a new PhotoView
     * and starts its image load. The item then fills whichever slot its position matches, and its
     * view is added to the pager and returned as the page key.
     */
    public View createPageView(ViewGroup item, int position) {
        Log.d("PhotoViewerAdapter", "instantiateItem..." + position);
        PhotoItem itemData = null;

        cursor.moveToPosition(position);

        if (savedItem != null && savedItem.position == position && savedItem.uid.equals(cursor.getString(2))) {
            // match saved item, restore previous item
            itemData = savedItem;
            // savedItem is cleared once matched, so it is restored at most once.
            savedItem = null;

            Log.d("PhotoViewerAdapter", "restore item..." + position);
        } else {
            PhotoView view = new PhotoView(item.getContext());

            final PhotoItem newItem = new PhotoItem();
            newItem.position = position;
            newItem.photoView = view;

            // Prefers column 6 and falls back to column 5 when it is empty, the same rule onCreate
            // applies to the first image.
            String portraitThumbUrl = cursor.getString(6);
            String portraitUrl = cursor.getString(5);
            String portraitPath = TextUtils.isEmpty(portraitThumbUrl) ?
                    portraitUrl : portraitThumbUrl;

            newItem.uid = cursor.getString(2);

            ImageLoader.INSTANCE.loadImage(context, newItem.photoView, Uri.parse(portraitPath), new ImageLoader.ImageLoadCallback() {
                @Override
                public void onLoadSuccess(Drawable drawable) {
                    // The drawable is cast to BitmapDrawable so its bitmap can be shared or saved.
                    newItem.bitmap = ((BitmapDrawable) drawable).getBitmap();
                    newItem.loaded = true;

                    if (pageListener != null) {
                        pageListener.onPhotoLoadFinished(newItem.position);
                    }
                }

                @Override
                public void onLoadFailed() {
                    // A failed load still counts as loaded, so the activity's dialog closes. The
                    // bitmap stays null, which makes saving fall back to a download.
                    newItem.loaded = true;

                    if (pageListener != null) {
                        pageListener.onPhotoLoadFinished(newItem.position);
                    }
                }
            });

            itemData = newItem;
        }

        // Pages more than one step from currentPosition are kept in no slot.
        if (position == currentPosition) {
            currentItem = itemData;
        } else if (position == currentPosition - 1) {
            previousItem = itemData;
        } else if (position == currentPosition + 1) {
            nextItem = itemData;
        }

        // The view itself is the page key, which isViewFromObject compares by identity.
        item.addView(itemData.photoView, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
        return itemData.photoView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Only detaches the view; the slots and the cursor stay as they are.
        container.removeView((View) object);
    }

    public void setPageListener(OnPhotoLoadListener pageListener) {
        this.pageListener = pageListener;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    /**
     * The two zoom levels toggled by onDoubleTap.
     */
    private float normalScale = 1.0f;
    private float maxScale = 3.0f;

    /**
     * A current item that queryPhotos kept for createPageView to reuse; null when none is pending.
     */
    private PhotoItem savedItem = null;

    /**
     * Per-page state: the view, its bitmap once loaded, whether the load has ended either way, its
     * pager position, and the row uid used to match savedItem.
     */
    public class PhotoItem {
        PhotoView photoView = null;
        Bitmap bitmap = null;
        boolean loaded = false;
        int position = -1;
        String uid = "";
    }

    /**
     * The pager calls this for each page it creates; the work is done in createPageView.
     */
    @Override
    public Object instantiateItem(ViewGroup item, int position) {
        return createPageView(item, position);
    }
}
