/*
 * Resizes a ViewPager's height to fit the view of the current page. Each measure pass measures
 * that page's fragment view with an unbounded height and raises the result to the minimum height.
 * When the result differs from the requested spec, the layout height is animated to it over 500
 * ms. The shared flag mAnimStarted stops later measure passes from starting a second animation;
 * while it is set, they simply measure at the page's height. Selecting a page forces a fresh
 * measure so the height follows the new page.
 */
package com.soldanex.orders.componentes;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import androidx.legacy.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

public class CustomViewPager  extends ViewPager {

    /**
     * Unlike the attribute constructor, this one registers no page listener, so changing page does
     * not itself force a remeasure.
     */
    public CustomViewPager (Context context) {
        super(context);
    }

    private boolean mAnimStarted=false;

    public CustomViewPager (Context context, AttributeSet attrs) {
        super(context, attrs);
        addOnPageChangeListener(new OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {}

            @Override
            public void onPageScrolled(int position,
                                       float positionOffset, int positionOffsetPixels) {}

            @Override
            public void onPageSelected(int position) {
                int widthMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
                int heightMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
                measure(widthMeasureSpec, heightMeasureSpec);
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (!mAnimStarted && this.getAdapter() != null) {

            int height = 0;
            // The adapter must be a FragmentStatePagerAdapter. If the page's fragment has no view
            // yet, height stays at zero, because the minimum-height check is skipped.
            View child = ((FragmentStatePagerAdapter) this.getAdapter()).getItem(this.getCurrentItem()).getView();
            if (child != null) {
                child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                height = child.getMeasuredHeight();
                // Altura nunca menor que a altura minima
                if (height < getMinimumHeight()) {
                    height = getMinimumHeight();
                }
            }

            int newHeight = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
            // Only start animation if really needed
            if (heightMeasureSpec != newHeight) {
                // Height changed, so animate it
                // use a Animation class to resize the Viewpager
                final int targetHeight = height;
                final int currentHeight = this.getLayoutParams().height;
                final int heightChange = targetHeight - currentHeight;

                Animation a = new Animation() {
                    @Override
                    protected void applyTransformation(float interpolatedTime, Transformation t) {
                        if (interpolatedTime >= 1) {
                            // The last frame sets the exact target so the int truncation in the
                            // interpolation cannot leave the height short.
                            getLayoutParams().height = targetHeight;
                        } else {
                            // Interpolates linearly: going from 200 to 500 pixels gives a
                            // heightChange of 300, so at interpolatedTime 0.5 the height is 200 +
                            // 150 = 350.
                            int newHeight = currentHeight + (int) (heightChange * interpolatedTime);
                            getLayoutParams().height = newHeight;
                        }
                        requestLayout();
                    }
                    @Override
                    public boolean willChangeBounds() {
                        return true;
                    }
                };

                a.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {
                        mAnimStarted = true;
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        mAnimStarted = false;
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });

                a.setDuration(500);
                startAnimation(a);
                // Set right away, not only in onAnimationStart, so measure passes that run before
                // the first animation frame take the non-animating branch.
                mAnimStarted = true;

                newHeight = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
                super.onMeasure(widthMeasureSpec, newHeight);

            }
        } else if (this.getAdapter() != null){

            int height = 0;
            View child = ((FragmentStatePagerAdapter) this.getAdapter()).getItem(this.getCurrentItem()).getView();
            if (child != null) {
                child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                height = child.getMeasuredHeight();
                // Altura nunca menor que a altura minima
                if (height < getMinimumHeight()) {
                    height = getMinimumHeight();
                }
            }

            int newHeight = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
            super.onMeasure(widthMeasureSpec, newHeight);
        }
    }
}
