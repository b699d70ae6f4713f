// Stand-in for io.codetail.animation.ViewAnimationUtils (ozodrukh/CircularReveal, served only by JitPack):
// the library back-ports the circular reveal; on API 21+ it delegates to the platform's
// android.view.ViewAnimationUtils, as this stand-in does.
package io.codetail.animation;

import android.animation.Animator;
import android.view.View;

public final class ViewAnimationUtils {
    private ViewAnimationUtils() {
    }

    public static Animator createCircularReveal(View view, int centerX, int centerY, float startRadius, float endRadius) {
        return android.view.ViewAnimationUtils.createCircularReveal(view, centerX, centerY, startRadius, endRadius);
    }
}
