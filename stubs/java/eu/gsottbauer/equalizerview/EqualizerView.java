// Stand-in for EqualizerView (eu.gsottbauer:equalizerview), which no registry here serves: a view that
// keeps whether its bars are animating; it draws no bars.
package eu.gsottbauer.equalizerview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class EqualizerView extends LinearLayout {
    private boolean animating;

    public EqualizerView(Context context) { super(context); }

    public EqualizerView(Context context, AttributeSet attrs) { super(context, attrs); }

    public EqualizerView(Context context, AttributeSet attrs, int defStyleAttr) { super(context, attrs, defStyleAttr); }

    public void animateBars() { animating = true; }

    public void stopBars() { animating = false; }

    public boolean isAnimating() { return animating; }
}
