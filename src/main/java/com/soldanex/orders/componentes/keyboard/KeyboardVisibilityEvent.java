/*
 * Reports keyboard open/close changes to a listener by watching layout passes on the activity's
 * root view. The constructor builds a layout callback that asks KeyboardUtils whether the keyboard
 * is visible and forwards only changes of state. It then rejects null arguments, stores them and
 * registers the callback. A lifecycle callback detaches it once the activity is destroyed.
 */
package com.soldanex.orders.componentes.keyboard;

import android.app.Activity;
import android.view.View;
import android.view.ViewTreeObserver;

import com.soldanex.orders.interfaces.KeyboardVisibilityEventListener;

public class KeyboardVisibilityEvent {
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;

    private KeyboardVisibilityEventListener keyboardListener;
    private Activity activity;

    public KeyboardVisibilityEvent(final Activity activity, KeyboardVisibilityEventListener listener){
        super();
        layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            // Starts false, so a first layout with the keyboard closed reports nothing and the
            // first event delivered is always an open.
            private boolean wasOpened = false;

            @Override
            public void onGlobalLayout() {
                boolean isOpen = KeyboardUtils.isKeyboardVisible(activity);
                if (isOpen == wasOpened) {
                    return;
                }
                wasOpened = isOpen;
                keyboardListener.onVisibilityChanged(isOpen);
            }
        };
        // The anonymous callback above is built before these checks but reads keyboardListener
        // only when a layout pass runs, which can only happen after registerGlobalListener has
        // stored the listener.
        if (activity == null) {
            throw new NullPointerException("Parameter:activity must not be null");
        } else if (listener == null) {
            throw new NullPointerException("Parameter:listener must not be null");
        } else {
            this.activity = activity;
            this.keyboardListener = listener;
            this.registerGlobalListener();
        }
    }

    private void registerGlobalListener() {
        final View activityRoot = KeyboardUtils.getActivityRoot(activity);
        activityRoot.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        // Removes the layout callback when this activity is destroyed, so the root view's observer
        // stops calling into this object after the activity is gone.
        activity.getApplication().registerActivityLifecycleCallbacks(new AutoActivityLifecycleCallback(activity) {
            @Override
            protected void onTargetActivityDestroyed() {
                activityRoot.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
            }
        });
    }
}
