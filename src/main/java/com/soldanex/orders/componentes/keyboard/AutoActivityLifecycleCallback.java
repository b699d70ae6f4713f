/*
 * Lifecycle callback tied to one activity. It ignores every event except the destruction of that
 * activity, then unregisters itself and runs the subclass hook. Nothing happens unless the caller
 * registers it on the application.
 */
package com.soldanex.orders.componentes.keyboard;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/** Chama {@link #onTargetActivityDestroyed()} quando a activity alvo é destruída, e se desregistra. */
public abstract class AutoActivityLifecycleCallback implements Application.ActivityLifecycleCallbacks {
    private final Activity targetActivity;

    public AutoActivityLifecycleCallback(Activity targetActivity) {
        this.targetActivity = targetActivity;
    }

    protected abstract void onTargetActivityDestroyed();

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Compared by identity, so another instance of the same activity class does not trigger
        // it.
        if (activity == targetActivity) {
            // Unregistered before the hook runs, so the application stops holding this callback,
            // and the destroyed activity it references, even if the hook throws.
            targetActivity.getApplication().unregisterActivityLifecycleCallbacks(this);
            onTargetActivityDestroyed();
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
}
