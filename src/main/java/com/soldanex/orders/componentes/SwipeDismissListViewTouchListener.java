/*
 * Turns horizontal drags on ListView rows into swipe-to-dismiss. onTouch picks the row under the
 * finger on ACTION_DOWN, then slides and fades it on ACTION_MOVE while a VelocityTracker records
 * the motion. On ACTION_UP it either animates the row off-screen and reports its position through
 * DismissCallbacks, or springs it back. The listener from makeScrollListener sets the shared
 * paused flag, so the same instance has to serve as both the touch listener and the scroll
 * listener for scrolling to block swipes.
 */
package com.soldanex.orders.componentes;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * Remove uma linha do ListView quando ela é arrastada para o lado (swipe-to-dismiss).
 * A linha arrastada além da metade da largura, ou lançada rapidamente, é descartada
 * e {@link DismissCallbacks#onDismiss} recebe a sua posição.
 */
public class SwipeDismissListViewTouchListener implements View.OnTouchListener {

    /**
     * canDismiss is asked once per touch-down; a false answer leaves no tracker, so the gesture is
     * ignored. onDismiss runs from the exit animation's end action with a one-element array, after
     * the row view is reset to translation 0 and alpha 1.
     */
    public interface DismissCallbacks {
        boolean canDismiss(int position);

        void onDismiss(ListView listView, int[] reverseSortedPositions);
    }

    private final ListView listView;
    private final DismissCallbacks callbacks;
    private final int slop;
    private final int minFlingVelocity;
    private final long animationTime;

    private float downX;
    private boolean swiping;
    private boolean paused;
    private int downPosition = ListView.INVALID_POSITION;
    private View downView;
    private VelocityTracker velocityTracker;

    public SwipeDismissListViewTouchListener(ListView listView, DismissCallbacks callbacks) {
        ViewConfiguration vc = ViewConfiguration.get(listView.getContext());
        this.slop = vc.getScaledTouchSlop();
        this.minFlingVelocity = vc.getScaledMinimumFlingVelocity() * 16;
        this.animationTime = listView.getContext().getResources().getInteger(android.R.integer.config_shortAnimTime);
        this.listView = listView;
        this.callbacks = callbacks;
    }

    /** Suspende o swipe enquanto a lista rola. */
    public AbsListView.OnScrollListener makeScrollListener() {
        return new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Only SCROLL_STATE_TOUCH_SCROLL pauses; idle and fling clear the flag, so a swipe
                // can start again once the finger leaves the list.
                paused = scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL;
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        };
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Down always returns false, so the ListView still gets the event and can scroll
                // or click.
                if (paused) return false;
                downView = findChild((int) event.getX(), (int) event.getY());
                if (downView != null) {
                    // Raw screen X is kept because the row moves under the finger, which would
                    // shift view-relative coordinates.
                    downX = event.getRawX();
                    downPosition = listView.getPositionForView(downView);
                    if (callbacks.canDismiss(downPosition)) {
                        velocityTracker = VelocityTracker.obtain();
                        velocityTracker.addMovement(event);
                    } else {
                        downView = null;
                    }
                }
                return false;

            case MotionEvent.ACTION_MOVE:
                if (velocityTracker == null || paused) break;
                velocityTracker.addMovement(event);
                float deltaX = event.getRawX() - downX;
                // Past the touch slop the gesture is latched as a swipe, and the list's parents
                // are asked not to intercept the rest of it.
                if (Math.abs(deltaX) > slop) {
                    swiping = true;
                    listView.requestDisallowInterceptTouchEvent(true);
                }
                if (swiping) {
                    downView.setTranslationX(deltaX);
                    // Alpha falls twice as fast as the drag: on a 1000 px list, 250 px gives 0.5
                    // and 500 px or more gives 0.
                    downView.setAlpha(Math.max(0f, 1f - 2f * Math.abs(deltaX) / listView.getWidth()));
                    return true;
                }
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (velocityTracker == null) break;
                float delta = event.getRawX() - downX;
                velocityTracker.addMovement(event);
                velocityTracker.computeCurrentVelocity(1000);
                float velocityX = velocityTracker.getXVelocity();
                // Cancel never dismisses. With width 1000, delta -600 dismisses to the left; delta
                // 200 with a fast positive fling dismisses to the right; delta 200 with a negative
                // velocity springs back.
                boolean dismiss = event.getActionMasked() == MotionEvent.ACTION_UP && swiping
                        && (Math.abs(delta) > listView.getWidth() / 2f
                        || (Math.abs(velocityX) >= minFlingVelocity && (velocityX < 0) == (delta < 0)));
                // Local copies, because the fields are reset below before the animation's end
                // action runs.
                final View view1 = downView;
                final int position = downPosition;
                if (dismiss) {
                    view1.animate().translationX(delta < 0 ? -listView.getWidth() : listView.getWidth()).alpha(0)
                            .setDuration(animationTime).withEndAction(() -> {
                                view1.setTranslationX(0);
                                view1.setAlpha(1);
                                callbacks.onDismiss(listView, new int[]{position});
                            });
                } else if (view1 != null) {
                    view1.animate().translationX(0).alpha(1).setDuration(animationTime);
                }
                velocityTracker.recycle();
                velocityTracker = null;
                downView = null;
                downPosition = ListView.INVALID_POSITION;
                swiping = false;
                break;
        }
        return false;
    }

    /**
     * A touch on a divider or on empty space below the rows returns null.
     */
    private View findChild(int x, int y) {
        Rect rect = new Rect();
        for (int i = 0; i < listView.getChildCount(); i++) {
            View child = listView.getChildAt(i);
            child.getHitRect(rect);
            if (rect.contains(x, y)) return child;
        }
        return null;
    }
}
