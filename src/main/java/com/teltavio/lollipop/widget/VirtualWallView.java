/*
 * Lets the user shape a four-corner wall over the view by dragging corner handles, and reports
 * each corner as a ratio of the stored bounds. init builds the paints, loads the handle bitmap and
 * sizes, and records the bounds at the first global layout; setLines, clearLines and setCorners
 * then place the corners, and they scale by those bounds, so before that layout every ratio maps
 * to 0. onDraw shades the area outside the quadrilateral, strokes its edges and centres a handle
 * on each corner. onTouchEvent picks a corner on down, moves it only while the new spot keeps the
 * minimum gap and no edges cross, and clears the drag on up or cancel.
 */
package com.teltavio.lollipop.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;

import com.teltavio.lollipop.R;

import app.camera.dialog.DispatchListener;

import com.teltavio.lollipop.databinding.FragmentDetectFeatureBinding;

import kotlin.jvm.internal.Intrinsics;

public class VirtualWallView extends View {

	/**
	 * Makes the global layout listener act once; later size changes leave the bounds as first
	 * recorded.
	 */
	public boolean laidOut = false;

    public ChangeListener changeListener;

	/**
	 * minCornerGap is the least distance in pixels the dragged corner must keep from each other
	 * corner; cornerHitRadius is the half-side of the square a touch-down must land in around a
	 * corner.
	 */
	public int minCornerGap, cornerHitRadius;
	public Paint fillPaint, wallStrokePaint, handlePaint, layoutBoundPaint;
	
	/**
	 * selectedCorner is 0 for none, then 1 left-top, 2 right-top, 3 right-bottom, 4 left-bottom;
	 * dragStartX and dragStartY hold the touch-down position.
	 */
	public int left, top, right, bottom, selectedCorner, dragStartX = 0, dragStartY = 0;
	public boolean dragging, drawLayoutBound = false;
	public Bitmap handleBitmap;

	/**
	 * Corner positions in pixels, created once in init and changed in place after that.
	 */
	public Point leftTopPoint, rightTopPoint, rightBottomPoint, leftBottomPoint;

	/**
	 * Set when the user moves a corner, cleared when setLines or clearLines places the wall.
	 */
	private boolean modified;

	/**
	 * Divides the corner's x by the bounds width without subtracting left, which undoes
	 * setCorners: width 400 and x 100 give 0.25. A zero width gives Infinity or NaN from the float
	 * division.
	 */
	public float getLeftTopRatioX() {
		float width = right - left;
        return leftTopPoint.x / width;
    }

	/**
	 * Same rule on y: corner y over bounds height.
	 */
	public float getLeftTopRatioY() {
		float height = bottom - top;
		return leftTopPoint.y / height;
	}

	/**
	 * The remaining getters apply the same division to their own corner.
	 */
	public float getRightTopRatioX() {
		float width = right - left;
		return rightTopPoint.x / width;
	}

	public float getRightTopRatioY() {
		float height = bottom - top;
		return rightTopPoint.y / height;
	}

	public float getRightBottomRatioX() {
		float width = right - left;
		return rightBottomPoint.x / width;
	}

	public float getRightBottomRatioY() {
		float height = bottom - top;
		return rightBottomPoint.y / height;
	}

	public float getLeftBottomRatioX() {
		float width = right - left;
		return leftBottomPoint.x / width;
	}

	public float getLeftBottomRatioY() {
		float height = bottom - top;
		return leftBottomPoint.y / height;
	}

	public void setChangeListener(ChangeListener changeListener) {
		this.changeListener = changeListener;
	}

	public VirtualWallView(Context context) {
		super(context);
		init(context);
	}

	public VirtualWallView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public VirtualWallView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	/**
	 * Called from every constructor, so all fields used by drawing and touch handling exist before
	 * the first event.
	 */
	public final void init(Context context) {
		leftTopPoint = new Point();
		rightTopPoint = new Point();
		rightBottomPoint = new Point();
		leftBottomPoint = new Point();

		fillPaint = new Paint();
		fillPaint.setAntiAlias(true);
		fillPaint.setColor(context.getResources().getColor(R.color.wall_fill_color));
		fillPaint.setStyle(Paint.Style.FILL);

		wallStrokePaint = new Paint();
		wallStrokePaint.setAntiAlias(true);
		wallStrokePaint.setColor(context.getResources().getColor(R.color.main_text_color));
		wallStrokePaint.setStrokeWidth(context.getResources().getDimension(R.dimen.common_stroke_normal));
		wallStrokePaint.setStyle(Paint.Style.STROKE);

		handlePaint = new Paint();
		handlePaint.setAntiAlias(true);

		layoutBoundPaint = new Paint();
		layoutBoundPaint.setAntiAlias(true);
		layoutBoundPaint.setColor(context.getResources().getColor(R.color.layout_bound_color));
		layoutBoundPaint.setStrokeWidth(context.getResources().getDimension(R.dimen.common_stroke_normal) * 2);
		layoutBoundPaint.setStyle(Paint.Style.STROKE);

		// The cast requires the handle drawable resource to be a BitmapDrawable.
		handleBitmap = ((BitmapDrawable) context.getResources().getDrawable(R.drawable.wall_adjuster_controller)).getBitmap();

		minCornerGap = (int) context.getResources().getDimension(R.dimen.wall_control_min_corner_gap);
		cornerHitRadius = (int) context.getResources().getDimension(R.dimen.wall_control_corner_hit_radius);

		getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				if (laidOut) return;
				laidOut = true;
				// getLeft and the others are the view's edges in its parent, and they are passed
				// in the left, right, top, bottom order that setBounds expects.
				setBounds(getLeft(), getRight(), getTop(), getBottom());
			}
		});
	}

	/**
	 * onDraw reads this flag to outline the bounds.
	 */
	public void setDrawLayoutBound(boolean drawLayoutBound) {
		this.drawLayoutBound = drawLayoutBound;
		requestLayout();
	}

	/**
	 * Parameter order is left, right, top, bottom, not the usual left, top, right, bottom.
	 */
	public final void setBounds(int left, int right, int top, int bottom) {
		this.right = right;
		this.left = left;
		this.bottom = bottom;
		this.top = top;
	}

	/**
	 * Each ratio is multiplied by the bounds width or height and truncated: width 400 and lt_x
	 * 0.25 give x 100. Arguments come in corner order left-top, right-top, right-bottom,
	 * left-bottom.
	 */
	public final void setCorners(float lt_x, float lt_y, float rt_x, float rt_y, float rb_x, float rb_y, float lb_x, float lb_y) {
		float width = right - left;
		float height = bottom - top;
		this.leftTopPoint.set((int) (lt_x * width), (int)(lt_y * height));
		this.rightTopPoint.set((int) (rt_x * width),  (int)(rt_y * height));
		this.rightBottomPoint.set((int) (rb_x * width),  (int)(rb_y * height));
		this.leftBottomPoint.set((int) (lb_x * width),  (int)(lb_y * height));
		requestLayout();
		invalidate();
	}

	/**
	 * Places the wall from its four stored lines, each "xStart,yStart,xEnd,yEnd" in ratios:
	 * line1 the top edge, line2 the left, line3 the bottom, line4 the right, so line1 and line3
	 * hold all four corners. Empty lines or all zeros mean no wall is saved yet, and the corners
	 * are then inset from the bounds by virtual_wall_line_margin.
	 */
	public void setLines(String line1, String line2, String line3, String line4) {
		// Cleared first so that loading a wall is not counted as a user edit.
		modified = false;
		float[] ratios = new float[8];
		boolean saved = false;
		// Only line1 and line3 are read. Each needs at least four comma fields, or indexing throws
		// ArrayIndexOutOfBoundsException; text that is not a number throws NumberFormatException.
		if (!TextUtils.isEmpty(line1) && !TextUtils.isEmpty(line3)) {
			String[] topLine = line1.split(",");
			String[] bottomLine = line3.split(",");
			for (int i = 0; i < 8; i++) {
				// Indices 0 to 3 come from the top line (left-top x, y, right-top x, y) and 4 to 7
				// from the bottom line in its own start-then-end order.
				ratios[i] = Float.parseFloat(i < 4 ? topLine[i] : bottomLine[i - 4]);
				// A single non-zero value among the eight is enough to treat the lines as a saved
				// wall.
				saved |= ratios[i] != 0f;
			}
		}
		if (saved) {
			// The bottom line starts at the left corner, so ratios 4 and 5 go to left-bottom and 6
			// and 7 to right-bottom, which puts them last and second-to-last in setCorners' order.
			setCorners(ratios[0], ratios[1], ratios[2], ratios[3], ratios[6], ratios[7], ratios[4], ratios[5]);
		} else {
			// Default is a rectangle inset by the margin: bounds 0 to 400 by 0 to 300 with margin
			// 20 give (20,20), (380,20), (380,280), (20,280).
			int margin = (int) getResources().getDimension(R.dimen.virtual_wall_line_margin);
			leftTopPoint.set(left + margin, top + margin);
			rightTopPoint.set(right - margin, top + margin);
			rightBottomPoint.set(right - margin, bottom - margin);
			leftBottomPoint.set(left + margin, bottom - margin);
			requestLayout();
			invalidate();
		}
	}

	/**
	 * Collapses every corner to the origin, so no wall is drawn.
	 */
	public void clearLines() {
		modified = false;
		// With every corner at the origin the inner path has no area, so onDraw shades the whole
		// bounds.
		setCorners(0, 0, 0, 0, 0, 0, 0, 0);
	}

	/**
	 * True only after an accepted drag move since the last setLines or clearLines.
	 */
	public boolean isModified() {
		return modified;
	}

	@Override
	public final void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		// fill the area between the view bounds and the wall
		Paint fillPaint = this.fillPaint;
		// The outer rectangle and the inner quadrilateral form one path; under EVEN_ODD the area
		// inside both is covered twice and left unfilled, so only the band outside the wall is
		// shaded.
		Path path = new Path();
		path.moveTo(left, top);
		path.lineTo(right, top);
		path.lineTo(right, bottom);
		path.lineTo(left, bottom);
		path.lineTo(left, top);
		path.close();
		path.moveTo(this.leftTopPoint.x, this.leftTopPoint.y);
		path.lineTo(this.rightTopPoint.x, this.rightTopPoint.y);
		path.lineTo(this.rightBottomPoint.x, this.rightBottomPoint.y);
		path.lineTo(this.leftBottomPoint.x, this.leftBottomPoint.y);
		path.lineTo(this.leftTopPoint.x, this.leftTopPoint.y);
		path.close();
		path.setFillType(Path.FillType.EVEN_ODD);
		canvas.drawPath(path, fillPaint);

		// draw layout bound of this view
		if (drawLayoutBound) {
			// Stroked at twice the normal stroke width, set in init.
			Paint layoutBoundPaint = this.layoutBoundPaint;
			path = new Path();
			path.moveTo(left, top);
			path.lineTo(right, top);
			path.lineTo(right, bottom);
			path.lineTo(left, bottom);
			path.lineTo(left, top);
			path.close();
			path.setFillType(Path.FillType.WINDING);
			canvas.drawPath(path, layoutBoundPaint);
		}

        // The wall outline is drawn over the fill so the edges stay visible.
        Paint wallStrokePaint = this.wallStrokePaint;
        path = new Path();
        path.moveTo(this.leftTopPoint.x, this.leftTopPoint.y);
        path.lineTo(this.rightTopPoint.x, this.rightTopPoint.y);
        path.lineTo(this.rightBottomPoint.x, this.rightBottomPoint.y);
        path.lineTo(this.leftBottomPoint.x, this.leftBottomPoint.y);
        path.lineTo(this.leftTopPoint.x, this.leftTopPoint.y);
        path.close();
        path.setFillType(Path.FillType.EVEN_ODD);

        canvas.drawPath(path, wallStrokePaint);

		// draw handle
		int centerX = handleBitmap.getWidth() / 2;
		// Half the bitmap size, subtracted below so that each handle is centred on its corner.
		int centerY = handleBitmap.getHeight() / 2;

		Paint handlePaint = this.handlePaint;
		canvas.drawBitmap(handleBitmap, this.leftTopPoint.x - centerX, this.leftTopPoint.y - centerY, handlePaint);
		canvas.drawBitmap(handleBitmap, this.rightTopPoint.x - centerX, this.rightTopPoint.y - centerY, handlePaint);
		canvas.drawBitmap(handleBitmap, this.rightBottomPoint.x - centerX, this.rightBottomPoint.y - centerY, handlePaint);
		canvas.drawBitmap(handleBitmap, this.leftBottomPoint.x - centerX, this.leftBottomPoint.y - centerY, handlePaint);
	}

	@Override
	public final boolean onTouchEvent(MotionEvent event) {
		// A disabled view consumes nothing, so its events go to other views.
		if (!isEnabled()) {
			return false;
		}

		int action = event.getAction();
		switch (action) {
			case MotionEvent.ACTION_DOWN: {
				float x = event.getX();
				float y = event.getY();

				// A second down during a drag keeps the current selection.
				if (!dragging) {
					Point lt = this.leftTopPoint, rt = this.rightTopPoint, rb = this.rightBottomPoint, lb = this.leftBottomPoint;

					int currentSelectedCorner = 0;
					// Corners are tested in a fixed order, so where hit squares overlap, left-top
					// wins, then right-top, right-bottom and left-bottom.
					if (isNear(x, y, lt.x, lt.y, cornerHitRadius)) {
						currentSelectedCorner = 1;
					} else if (isNear(x, y, rt.x, rt.y, cornerHitRadius)) {
						currentSelectedCorner = 2;
					} else if (isNear(x, y, rb.x, rb.y, cornerHitRadius)) {
						currentSelectedCorner = 3;
					} else if (isNear(x, y, lb.x, lb.y, cornerHitRadius)) {
						currentSelectedCorner = 4;
					}
					selectedCorner = currentSelectedCorner;

					if (selectedCorner != 0) {
						dragging = true;
						dragStartX = (int) x;
						dragStartY = (int) y;
					}
				}
				// Returning false when no corner is hit means this view gets no further events for
				// the gesture, so taps away from the handles pass through.
				return selectedCorner != 0;
			}

			case MotionEvent.ACTION_MOVE: {
				float x = event.getX();
				float y = event.getY();
				if (dragging && selectedCorner != 0) {
					// Positions on or outside the bounds are ignored, but the event is still
					// consumed below.
					if (dragging && !(x <= left || x >= right || y <= top || y >= bottom)) {

						// The candidate new position of the selected corner, truncated to whole
						// pixels.
						Point borderPoint = new Point((int) x, (int) y);

						Point lt = this.leftTopPoint,
								rt = this.rightTopPoint,
								rb = this.rightBottomPoint,
								lb = this.leftBottomPoint;
						
						// check min gap of vertices
						boolean minGapReached = true;
						// Tests the candidate against the three other corners: with a gap of 50, a
						// candidate 30 px from right-top rejects the move.
						switch (selectedCorner) {
							case 1:
								minGapReached = !(distance(x, y, rt.x, rt.y) < minCornerGap ||
										distance(x, y, rb.x, rb.y) < minCornerGap ||
										distance(x, y, lb.x, lb.y) < minCornerGap);
								break;
							case 2:
								minGapReached = !(distance(x, y, lt.x, lt.y) < minCornerGap ||
										distance(x, y, rb.x, rb.y) < minCornerGap ||
										distance(x, y, lb.x, lb.y) < minCornerGap);
								break;
							case 3:
								minGapReached = !(distance(x, y, lt.x, lt.y) < minCornerGap ||
										distance(x, y, rt.x, rt.y) < minCornerGap ||
										distance(x, y, lb.x, lb.y) < minCornerGap);
								break;
							case 4:
								minGapReached = !(distance(x, y, lt.x, lt.y) < minCornerGap ||
										distance(x, y, rt.x, rt.y) < minCornerGap ||
										distance(x, y, rb.x, rb.y) < minCornerGap);
								break;
						}

						// A rejected move keeps the parent from intercepting, so the drag goes on
						// from the unchanged corner.
						if (!minGapReached) {
							invalidate();
							getParent().requestDisallowInterceptTouchEvent(true);
							return true;
						}

						// check if intersect
						boolean intersect = segmentsIntersect(
								selectedCorner == 1 ? borderPoint.x : this.leftTopPoint.x,
								selectedCorner == 1 ? borderPoint.y : this.leftTopPoint.y,
								selectedCorner == 2 ? borderPoint.x : this.rightTopPoint.x,
								selectedCorner == 2 ? borderPoint.y : this.rightTopPoint.y,
								selectedCorner == 3 ? borderPoint.x : this.rightBottomPoint.x,
								selectedCorner == 3 ? borderPoint.y : this.rightBottomPoint.y,
								selectedCorner == 4 ? borderPoint.x : this.leftBottomPoint.x,
								selectedCorner == 4 ? borderPoint.y : this.leftBottomPoint.y);

						// The first call tests the top edge against the bottom edge, and this one
						// tests the left edge against the right edge; if either pair crosses, the
						// shape would twist into a bow-tie and the move is dropped.
						intersect |= segmentsIntersect(
								selectedCorner == 1 ? borderPoint.x : this.leftTopPoint.x,
								selectedCorner == 1 ? borderPoint.y : this.leftTopPoint.y,
								selectedCorner == 4 ? borderPoint.x : this.leftBottomPoint.x,
								selectedCorner == 4 ? borderPoint.y : this.leftBottomPoint.y,
								selectedCorner == 3 ? borderPoint.x : this.rightBottomPoint.x,
								selectedCorner == 3 ? borderPoint.y : this.rightBottomPoint.y,
								selectedCorner == 2 ? borderPoint.x : this.rightTopPoint.x,
								selectedCorner == 2 ? borderPoint.y : this.rightTopPoint.y);

						if (!intersect) {

							// Adding dragStartX back rebuilds the truncated touch position, so the
							// corner jumps to the finger: start 100 and touch 130.7 give delta 30
							// and x 130.
							int deltaX = (int) (x - dragStartX);
							int deltaY = (int) (y - dragStartY);
							if (dragging) {
								
								switch (selectedCorner) {
									case 1:
										this.leftTopPoint.x = deltaX + dragStartX;
										this.leftTopPoint.y = deltaY + dragStartY;
										break;
									case 2:
										this.rightTopPoint.x = deltaX + dragStartX;
										this.rightTopPoint.y = deltaY + dragStartY;
										break;
									case 3:
										this.rightBottomPoint.x = deltaX + dragStartX;
										this.rightBottomPoint.y = deltaY + dragStartY;
										break;
									case 4:
										this.leftBottomPoint.x = deltaX + dragStartX;
										this.leftBottomPoint.y = deltaY + dragStartY;
										break;
								}
								// Set only when a move is accepted.
								modified = true;

								if (changeListener != null) {
									// These casts require the listener to be a DispatchListener
									// whose target is the detect feature binding. Any other listener
									// throws ClassCastException.
									FragmentDetectFeatureBinding binding = (FragmentDetectFeatureBinding) ((DispatchListener) changeListener).target;
									// Throws NullPointerException when the listener's target is
									// null.
									Intrinsics.checkNotNullParameter(binding, "$this_run");
									binding.virtualWallSwitch.showConfirm();
								}

							}
						}
					}
					// Accepted and dropped moves both redraw and keep the parent from
					// intercepting.
					invalidate();
					getParent().requestDisallowInterceptTouchEvent(true);
					return true;
				} else {
					invalidate();
					getParent().requestDisallowInterceptTouchEvent(true);
					return true;
				}
			}

			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL: {
				// Releases the interception lock taken during moves.
				getParent().requestDisallowInterceptTouchEvent(false);
				if (dragging && selectedCorner != 0) {
					dragging = false;
					selectedCorner = 0;
					dragStartX = 0;
					dragStartY = 0;
				}
				invalidate();
				// Drag state is already reset, so the return value only reports that the up was
				// not claimed.
				return false;
			}

			default:
				return false;
		}
	}

	/**
	 * Parametric test of segment (X1,Y1)-(X2,Y2) against (X3,Y3)-(X4,Y4); touching ends count as
	 * crossing, and parallel or collinear pairs return false even when they overlap. For
	 * (0,0)-(2,2) against (0,2)-(2,0): denom is -8, numA and numB are -4, so uA and uB are 0.5 and
	 * the result is true.
	 */
	public static boolean segmentsIntersect(double X1, double Y1, double X2, double Y2, double X3, double Y3, double X4, double Y4) {

		double denom = ((X2 - X1) * (Y4 - Y3) - (Y2 - Y1) * (X4 - X3));
		if (denom == 0) {
			return false;
		}

		double numA = ((Y1 - Y3) * (X4 - X3) - (X1 - X3) * (Y4 - Y3));
		double numB = ((Y1 - Y3) * (X2 - X1) - (X1 - X3) * (Y2 - Y1));

		double uA = numA / denom;
		double uB = numB / denom;

		return uA >= 0 && uA <= 1 && uB >= 0 && uB <= 1;
	}

	/**
	 * A square test on each axis, not a circle: with range 40, an offset of (40,40) passes though
	 * it lies about 56.6 px away.
	 */
	public static boolean isNear(float x, float y, float x2, float y2, float range) {
		return (Math.abs(x - x2) <= range && Math.abs(y - y2) <= range);
	}

	public static float distance(float x1, float y1, float x2, float y2) {
		float dx = x2 - x1;
		float dy = y2 - y1;
		return (float) Math.sqrt(dx * dx + dy * dy);
	}

    /**
     * An empty marker; the move handler casts it to DispatchListener to reach its target.
     */
    public interface ChangeListener {

    }

}
