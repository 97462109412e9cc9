/*
 * Draws an animated Lottie stroke: cap, join, miter limit, opacity, width and dash settings go to
 * BaseStrokeContent, and this class adds an animated colour and an optional colour filter. The
 * colour animation is registered on the layer and reports its changes to this object. draw sets
 * the paint's colour and filter from the current animation state before the base class paints.
 * addValueCallback lets callers override the colour or install, replace or remove a colour filter
 * animation.
 */
package shapes;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;

import com.airbnb.lottie.LottieDrawable;
import com.airbnb.lottie.LottieProperty;

import com.airbnb.lottie.animation.keyframe.ColorKeyframeAnimation;
import com.airbnb.lottie.animation.keyframe.KeyframeAnimation;
import com.airbnb.lottie.animation.keyframe.ValueCallbackKeyframeAnimation;
import com.airbnb.lottie.model.layer.BaseLayer;
import com.airbnb.lottie.model.content.ShapeStroke;
import com.airbnb.lottie.value.LottieValueCallback;

public final class StrokeContent extends BaseStrokeContent {

    public final BaseLayer layer;
    public final String name;
    public final boolean hidden;

    public final ColorKeyframeAnimation colorAnimation;
    
    /**
     * Null until a COLOR_FILTER callback is added, and again after a null callback removes it.
     */
    public ValueCallbackKeyframeAnimation colorFilterAnimation;

    public StrokeContent(final LottieDrawable drawable, final BaseLayer layer, final ShapeStroke strokeData) {
        super(drawable, layer,
                strokeData.capType.
                toPaintCap(), strokeData.joinType.toPaintJoin(),
                strokeData.
                miterLimit, strokeData.opacity,
                strokeData.width, strokeData.lineDashPattern, strokeData.dashOffset);
        this.layer = layer;
        name = strokeData.name;
        hidden = strokeData.hidden;
        colorAnimation = (ColorKeyframeAnimation) strokeData.color.createAnimation();
        colorAnimation.addUpdateListener(this);
        layer.addAnimation(colorAnimation);
    }

    @Override
    public final void draw(final Canvas canvas, final Matrix parentMatrix, final int parentAlpha) {
        // A hidden stroke draws nothing, and the paint is left untouched.
        if (hidden) 
            return;
        // The colour is taken from the current keyframe at the interpolated progress, so it is
        // recomputed on every draw.
        paint.setColor(((KeyframeAnimation) colorAnimation).getIntValue(((KeyframeAnimation) colorAnimation).getCurrentKeyframe(), ((KeyframeAnimation) colorAnimation).getInterpolatedProgress()));
        if (colorFilterAnimation != null)
            paint.setColorFilter((ColorFilter) colorFilterAnimation.getValue());
        super.draw(canvas, parentMatrix, parentAlpha);
    }

    @Override
    public final <T> void addValueCallback(final T property, final LottieValueCallback<T> callback) {
        // The base class is called for every property; the two colour properties below are handled
        // here in addition.
        super.addValueCallback(property, callback);
        // A stroke colour callback is set on the existing colour animation instead of creating a
        // new one.
        if (property == LottieProperty.STROKE_COLOR) 
            colorAnimation.setValueCallback(callback);
        else if (property == LottieProperty.COLOR_FILTER) {
            // The previous filter animation is removed from the layer before it is replaced or
            // dropped.
            if (colorFilterAnimation != null)
                layer.removeAnimation(colorFilterAnimation);
            if (callback == null)
                colorFilterAnimation = null;
            else {
                // The new animation takes its value from the callback. It is registered on the
                // layer and reports changes to this object, like the colour animation.
                colorFilterAnimation =
                        new ValueCallbackKeyframeAnimation<>(callback, null);
                colorFilterAnimation.addUpdateListener(this);
                layer.addAnimation(colorFilterAnimation);
            }
        }
    }

    @Override
    public final String getName() {
        return name;
    }
}
