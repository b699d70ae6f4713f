// Stand-in for io.codetail.widget.RevealFrameLayout (ozodrukh/CircularReveal, served only by JitPack):
// a FrameLayout that hosts views animated with ViewAnimationUtils.createCircularReveal. On API 21+
// the platform clips the reveal itself, so the container needs no extra behaviour.
package io.codetail.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class RevealFrameLayout extends FrameLayout {
    public RevealFrameLayout(Context context) {
        super(context);
    }

    public RevealFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RevealFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
