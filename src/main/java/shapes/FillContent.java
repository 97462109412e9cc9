/*
 * Supplies the outline path of an animated Lottie shape, rebuilt lazily from its keyframe
 * animation. The constructor registers the shape animation on the layer and listens to it. Each
 * change to it, and each change to a trim path added in setContents, clears pathValid and
 * invalidates the drawable, so the next getPath call recomputes. Trims and shape-group modifiers
 * take effect only after setContents has run.
 */
package shapes;

import android.graphics.Path;

import com.airbnb.lottie.LottieDrawable;

import com.airbnb.lottie.animation.keyframe.BaseKeyframeAnimation;
import com.airbnb.lottie.animation.keyframe.ShapeKeyframeAnimation;
import com.airbnb.lottie.model.layer.BaseLayer;
import com.airbnb.lottie.model.content.ShapePath;
import com.airbnb.lottie.animation.content.CompoundTrimPathContent;

import java.util.ArrayList;
import java.util.List;

public final class FillContent implements PathContent, 
BaseKeyframeAnimation.AnimationListener {

    public final boolean hidden; 
    public final LottieDrawable drawable;
    public final ShapeKeyframeAnimation pathAnimation;
    public final Path path;

    public final CompoundTrimPathContent trimmer;

    /**
     * Cache flag for path: cleared by onValueChanged and set by getPath after a rebuild.
     */
    public boolean pathValid;

    public FillContent(final LottieDrawable drawable, final BaseLayer layer, final ShapePath shapeFill) {
        path = new Path();
        trimmer = new CompoundTrimPathContent(1);
        this.drawable = drawable;
        hidden = shapeFill.hidden;
        pathAnimation = shapeFill.shape.createAnimation();
        layer.addAnimation(pathAnimation);
        pathAnimation.addUpdateListener(this);
    }

    @Override
    public final void onValueChanged() {
        pathValid = false;
        drawable.invalidateSelf();
    }

    @Override 
    public final void setContents(
        final List<Content> contentsBefore,
        final List<Content> contentsAfter) {
        List<ShapeGroup> shapeGroups = null;
        for (int i = 0; i < contentsBefore.size(); i++) {
            final Content content = contentsBefore.get(i);
            // Trim paths of type 1 are applied to this path directly
            if (content instanceof TrimPathContent 
                    && ((TrimPathContent) content).
                    type == 1) {
                final TrimPathContent trimPath = ((TrimPathContent) content);
                trimmer.addTrimPath(trimPath);
                // Listening to the trim path makes changes to its start, end or offset rebuild
                // this path too.
                trimPath.addListener(this);
            } else if (content instanceof ShapeGroup) {
                if (shapeGroups == null) {
                    shapeGroups = new ArrayList<ShapeGroup>();
                }
                shapeGroups.add((ShapeGroup) content);
            }
        }
        // Stays null when no shape group precedes this content, which clears any earlier
        // modifiers.
        pathAnimation.modifiers = shapeGroups;
    }

    @Override
    public final Path getPath() {
        if (pathValid) 
            return path;
        path.reset();
        // A hidden shape yields an empty path, cached like a real one.
        if (hidden) {
            pathValid = true;
            return path;
        }
        final Path pathAnim = pathAnimation.getValue();
        // With no animated value, the empty path is returned but not cached, so the next call
        // tries again.
        if (pathAnim == null) 
            return path;
        path.set(pathAnim);
        // Even-odd filling makes overlapping sub-paths cut holes in each other.
        path.setFillType(
                android.graphics.Path.FillType.EVEN_ODD);
        // Trims are applied to the cached path itself, after its fill type is set.
        trimmer.apply(path);
        pathValid = true;
        return path;
    }


}
