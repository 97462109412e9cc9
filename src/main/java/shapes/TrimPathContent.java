/*
 * Holds the start, end and offset animations of a Lottie trim path and passes their changes on to
 * registered listeners, such as FillContent, which add themselves through addListener. The three
 * animations are registered on the layer so that they advance with it, and this object listens to
 * each one. type and merge are copied from the trim data for consumers to read.
 */
package shapes;

import com.airbnb.lottie.animation.keyframe.BaseKeyframeAnimation;
import com.airbnb.lottie.animation.keyframe.FloatKeyframeAnimation;
import com.airbnb.lottie.model.layer.BaseLayer;
import com.airbnb.lottie.model.content.ShapeTrimPath;

import java.util.ArrayList;
import java.util.List;

public final class TrimPathContent implements Content, BaseKeyframeAnimation.AnimationListener {

    public final FloatKeyframeAnimation startAnimation;
    public final FloatKeyframeAnimation endAnimation;
    public final FloatKeyframeAnimation offsetAnimation;

    /**
     * Listeners are kept in order and are not deduplicated, so a listener added twice is notified
     * twice.
     */
    public final ArrayList<BaseKeyframeAnimation.AnimationListener> listeners;

    /**
     * FillContent applies only trims with type 1 directly to its path.
     */
    public final int type;

    public final boolean merge;

    public TrimPathContent(final BaseLayer layer, final ShapeTrimPath trimPathData) {
        listeners = new ArrayList<BaseKeyframeAnimation.AnimationListener>();
        merge = trimPathData.merge;
        type = trimPathData.type;
        final BaseKeyframeAnimation<Float, Float> start = trimPathData.start.createAnimation();
        startAnimation = (FloatKeyframeAnimation) start;
        final BaseKeyframeAnimation<Float, Float> end = trimPathData.end.createAnimation();
        endAnimation = (FloatKeyframeAnimation) end;
        final BaseKeyframeAnimation<Float, Float> offset = trimPathData.offset.createAnimation();
        offsetAnimation = (FloatKeyframeAnimation) offset;

        
        // Registering on the layer keeps the three animations moving with it.
        layer.addAnimation(start);
        layer.addAnimation(end);
		layer.
        addAnimation(offset);


        start.addUpdateListener(this);
        end.addUpdateListener(this);
        offset.addUpdateListener(this);
    }

    @Override
    public final void onValueChanged() {
        // Each listener is called once for every change to any of the three animations.
        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i).onValueChanged();
        }
    }

    @Override
    public final void setContents(final List<Content> contentsBefore, 
    final List<Content> contentsAfter) {}

    public final void addListener(final BaseKeyframeAnimation.AnimationListener listener) {
        listeners.add(listener);
    }

}
