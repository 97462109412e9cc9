/*
 * Zooms and pans one child view by rewriting its layout width, height and top-left margins.
 * setContentSize fits the unscaled content to the aspect ratio when the size or ratio changes,
 * onTouchEvent tracks a one-finger drag and a two-finger pinch, ScaleListener keeps scale between
 * 1 and 8, and updateLayout applies scale and translation to the child, clamping the translation.
 * With more than two pointers down, touch handling stops until the count drops again.
 */
package com.teltavio.lollipop.widget;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.FrameLayout;

public class ZoomAndDragLayout extends FrameLayout {
	public ScaleGestureDetector scaleDetector;
	/**
	 * An aspectRatio of 0 means no ratio is enforced; a scale of 1 means not zoomed.
	 */
	public float scale = 1.0f, aspectRatio;
	/**
	 * lastTranslateX and lastTranslateY hold the translation at the end of the previous gesture;
	 * translateX and translateY hold the live one.
	 */
	public float lastTranslateX = 0, lastTranslateY = 0, translateX = 0, translateY = 0;
	/**
	 * Finger position minus the previous translation at touch-down, so a move shifts the content
	 * by how far the finger travelled.
	 */
	public float dragOffsetX = 0.f, dragOffsetY = 0.f;
	public int contentHeight, contentWidth;
	public int activePointerId = -1;
	public Context context;
	public View zoomView;
	public boolean touchEnabled = true;
	public boolean zoomEnabled = true;
	public boolean dragEnabled = true;
	public long downTime = 0;
	
	// touch mode
	private static final int NONE = 0;
	private static final int DRAG = 1;
	private static final int ZOOM = 2;
	private static final int INVALID_ZOOM_AND_DRAG = 3; // ignore zoom and drag events
	
	public int touchMode = NONE;

	public ZoomAndDragLayout(Context context) {
		super(context);
		this.context = context;
		init();
	}

	public ZoomAndDragLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	public ZoomAndDragLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		init();
	}

	public void init() {
		scaleDetector = new ScaleGestureDetector(getContext(), new ScaleListener());
	}

	public void setZoomAndDragView(final View view) {
		zoomView = view;
	}
	
	public final void setContentSize(int newWidth, int newHeight) {
		int width = newWidth;
		int height = newHeight;
		// apply aspect ratio
		if (aspectRatio != 0) {
            final float widthHeightRatio = newWidth / (float) newHeight;
            // Allows 1% tolerance: if the target ratio is wider, height shrinks, and if narrower,
            // width shrinks. 1000 by 1000 with ratio 2 gives 2 - 1 = 1 > 0.01, so height becomes
            // 500.
            if ((aspectRatio / widthHeightRatio) - 1.0f > 0.01f) {
                height = (int) (width / aspectRatio);
            } else if ((aspectRatio / widthHeightRatio) - 1.0f < -0.01f) {
                width = (int) (height * aspectRatio);
            }
		}
		contentWidth = width;
		contentHeight = height;
		updateLayout();
	}

	@Override
	public void onSizeChanged(int w, int h, int oldw, int oldh) {
		setContentSize(w, h);
		// Posted so the layout request runs after the current layout pass.
		final Handler handler = new Handler();
		handler.post(new Runnable() {
			@Override
			public void run() {
				requestLayout();
			}
		});
	}
	
	/**
	 * Empty hook, called on a short tap.
	 */
	public void onTap() {
		
	}

	@Override
	public final boolean onTouchEvent(MotionEvent ev) {
		// check pointer count
		if (ev.getPointerCount() > 2) {
			// Returning false while three or more fingers are down.
			touchMode = INVALID_ZOOM_AND_DRAG;
			return false;
		} else if (touchMode == INVALID_ZOOM_AND_DRAG && ev.getPointerCount() <= 2) {
			// Once two or fewer pointers remain, handling resumes as zoom or drag, with pointer 0
			// active.
			touchMode = ev.getPointerCount() == 2 ? ZOOM : DRAG;
			final int pointerIndex = 0;
			activePointerId = ev.getPointerId(pointerIndex);
		}
		
		// With touch disabled, events are still consumed.
		if (!touchEnabled) return true;
		
		final int action = ev.getAction();
		int pointerIndex = -1;
		switch (action & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			// start dragging
			pointerIndex = 0;
			activePointerId = ev.getPointerId(pointerIndex);
			touchMode = DRAG;
			downTime = System.currentTimeMillis();
			dragOffsetX = ev.getX() - lastTranslateX;
			dragOffsetY = ev.getY() - lastTranslateY;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			touchMode = ZOOM;
			downTime = 0;
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			
			if ((action & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP
					&& touchMode == DRAG && System.currentTimeMillis() - downTime < 100l) {
				float deltaX = Math.abs(translateX - lastTranslateX);
				float deltaY = Math.abs(translateY - lastTranslateY);
				if (deltaX < 20 && deltaY < 20) {
					onTap();
				}
			}
			
			activePointerId = -1;
			touchMode = NONE;
			// The live translation becomes the base for the next gesture.
			lastTranslateX = translateX;
			lastTranslateY = translateY;
			break;
		case MotionEvent.ACTION_MOVE:
			pointerIndex = ev.findPointerIndex(activePointerId);
			translateX = ev.getX(pointerIndex) - dragOffsetX;
			translateY = ev.getY(pointerIndex) - dragOffsetY;
			// Without drag the content stays centred.
			if (!dragEnabled) {
				translateX = 0;
				translateY = 0;
			}
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// index of the pointer that stays down
			final int pointerIndex2 = ((ev.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT) == 0 ? 1 : 0;
			final int pointerId = ev.getPointerId(pointerIndex2);
			// If the lifted pointer was the active one, the remaining finger takes over and the
			// offsets are rebased so the content doesn't jump.
			if (activePointerId != pointerId) {
				final float x = ev.getX(pointerIndex2);
				final float y = ev.getY(pointerIndex2);
				lastTranslateX = translateX;
				lastTranslateY = translateY;
				dragOffsetX = x - lastTranslateX;
				dragOffsetY = y - lastTranslateY;
				activePointerId = ev.getPointerId(pointerIndex2);
			}
			touchMode = DRAG;
			break;
		default:
			// unhandled
			break;
		}
		
		// Fed after the mode update; the detector calls ScaleListener.onScale during a pinch.
		scaleDetector.onTouchEvent(ev);
		// At scale 1 a drag is tracked but not applied, so unzoomed content stays put.
		if ((touchMode == DRAG && scale != 1.0f) || touchMode == ZOOM) {
			updateLayout();
		}
		return true;
	}

	public final void updateLayout() {
		if (zoomView == null) return;

		final int parentWidth = getWidth();
		final int parentHeight = getHeight();
		final LayoutParams layoutParams = (LayoutParams) zoomView.getLayoutParams();
		// scale size
		layoutParams.width = (int) (contentWidth * scale);
		layoutParams.height = (int) (contentHeight * scale);

		// reset view translation if view smaller than parent
		int max_width = parentWidth;
		int max_height = parentHeight;

		// Content narrower than the layout stays at margin 0; otherwise the offset can't exceed
		// half the overflow. Layout 1000, width 1500 and translateX 400 give 1500 - 800 = 700 <
		// 1000, so translateX becomes 250.
		if (layoutParams.width < max_width) {
			translateX = 0;
		} else if (translateX > 0.0f && ((layoutParams.width - translateX * 2) < max_width)) {
			translateX = (layoutParams.width - max_width) / 2;
		} else if (translateX < 0.0f && ((layoutParams.width + translateX * 2) < max_width)) {
			translateX = (max_width - layoutParams.width) / 2;
		}

		if (layoutParams.height < max_height) {
			translateY = 0;
		} else if (translateY > 0.0f && ((layoutParams.height - translateY * 2) < max_height)) {
			translateY = (layoutParams.height - max_height) / 2;
		} else if (translateY < 0.0f && ((layoutParams.height + translateY * 2) < max_height)) {
			translateY = (max_height - layoutParams.height) / 2;
		}

		// Only the left and top margins carry the translation.
		layoutParams.setMargins((int) translateX, (int) translateY, 0, 0);
		zoomView.setLayoutParams(layoutParams);

	}
	
	public final class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
		@Override
		public final boolean onScale(ScaleGestureDetector detector) {
			if (!zoomEnabled) return false;
			
			// Multiplies by the pinch factor and then clamps: 7 times 1.5 is 10.5, which becomes
			// 8.
			scale *= detector.getScaleFactor();
			// Don't let the object get too small or too large.
			scale = Math.max(1.0f, Math.min(scale, 8.0f));
			return true;
		}
	}
	
	/** Turns pinch zoom on or off. */
	public void setZoomEnabled(boolean enabled) {
		zoomEnabled = enabled;
	}

	/** Turns panning of the zoomed content on or off. */
	public void setDragEnabled(boolean enabled) {
		dragEnabled = enabled;
	}

	/**
	 * Back to scale 1 with no translation.
	 */
	public void resetZoom() {
		scale = 1.0f;
		translateX = 0;
		translateY = 0;
		lastTranslateX = 0;
		lastTranslateY = 0;
		// Applies the reset to the child at once instead of waiting for the next touch.
		updateLayout();
	}

	public void setWidthHeightRatio(float ratio) {
		// An unchanged ratio skips the recompute; setting 0 removes the constraint.
		if (aspectRatio != ratio) {
			aspectRatio = ratio;
			setContentSize(getWidth(), getHeight());
		}
	}
}
