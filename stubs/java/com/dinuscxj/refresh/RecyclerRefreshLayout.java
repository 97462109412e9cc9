// Stand-in for RecyclerRefreshLayout (com.dinuscxj:recyclerrefreshlayout), which no registry here serves.
// It lays out its list child full size and holds the refresh view, style and refreshing state; pulling
// down on it (a downward drag starting while the list is at its top) starts a refresh, as in the library.
package com.dinuscxj.refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class RecyclerRefreshLayout extends FrameLayout {
    public enum RefreshStyle { NORMAL, PINNED, FLOAT }

    public interface OnRefreshListener {
        void onRefresh();
    }

    private RefreshStyle refreshStyle = RefreshStyle.NORMAL;
    private OnRefreshListener onRefreshListener;
    private View refreshView;
    private boolean refreshing;
    private float downY = -1f;

    public RecyclerRefreshLayout(Context context) { super(context); }

    public RecyclerRefreshLayout(Context context, AttributeSet attrs) { super(context, attrs); }

    /**
     * In this stub the style is only stored; nothing is laid out or moved by it. In the library,
     * the style decides how the refresh view and the list move during a pull.
     */
    public void setRefreshStyle(RefreshStyle refreshStyle) { this.refreshStyle = refreshStyle; }

    public RefreshStyle getRefreshStyle() { return refreshStyle; }

    public void setOnRefreshListener(OnRefreshListener listener) { onRefreshListener = listener; }

    public void setRefreshView(View view, ViewGroup.LayoutParams params) {
        if (refreshView != null) removeView(refreshView);
        refreshView = view;
        view.setVisibility(refreshing ? VISIBLE : GONE);
        addView(view, params);
    }

    public boolean isRefreshing() { return refreshing; }

    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
        if (refreshView != null) refreshView.setVisibility(refreshing ? VISIBLE : GONE);
    }

    private View target() {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) != refreshView) return getChildAt(i);
        }
        return null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!isEnabled() || refreshing) return false;
        View target = target();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = target != null && target.canScrollVertically(-1) ? -1f : ev.getY();
                return false;
            case MotionEvent.ACTION_MOVE:
                return downY >= 0 && ev.getY() - downY > ViewConfiguration.get(getContext()).getScaledTouchSlop();
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        // Here, releasing after any pull past the touch slop refreshes at once, with no animation.
        // In the library the views follow the finger, and a refresh starts only once the pull
        // passes its refresh offset.
        if (action == MotionEvent.ACTION_UP && downY >= 0 && isEnabled() && !refreshing) {
            downY = -1f;
            setRefreshing(true);
            if (onRefreshListener != null) onRefreshListener.onRefresh();
            return true;
        }
        if (action == MotionEvent.ACTION_CANCEL) downY = -1f;
        return downY >= 0 || super.onTouchEvent(ev);
    }
}
