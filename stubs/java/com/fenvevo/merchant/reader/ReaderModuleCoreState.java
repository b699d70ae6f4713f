// Stand-in for the card-reader SDK piece com.fenvevo.merchant.reader.ReaderModuleCoreState (SDK root; the SDK's rest can't be had):
// holds the application context, the Toothpick scope with the SDK's bindings and the SDK event bus.
package com.fenvevo.merchant.reader;

import android.app.ActivityThread;
import android.content.Context;

import com.fenvevo.merchant.reader.controllers.PaymentController;
import com.fenvevo.merchant.reader.helpers.BluetoothHelper;
import com.fenvevo.merchant.reader.helpers.BluetoothStateChangeHelper;
import com.fenvevo.merchant.reader.identitylib.helpers.AccessTokenHelper;
import com.fenvevo.merchant.reader.identitylib.models.IdentityModel;
import com.fenvevo.merchant.reader.monitoring.JsonRpcCallResultLogger;
import com.fenvevo.merchant.reader.remoteconfig.RemoteConfiguration;
import com.fenvevo.merchant.reader.reporting.CrashTracker;
import com.fenvevo.merchant.reader.tracking.AnalyticsTracker;
import com.fenvevo.merchant.reader.tracking.AnalyticsTrackerStub;
import com.google.common.eventbus.EventBus;
import com.nostra13.universalimageloader.core.ImageLoader;

import okhttp3.OkHttpClient;
import toothpick.Scope;
import toothpick.Toothpick;
import toothpick.config.Module;

public class ReaderModuleCoreState {

    private static ReaderModuleCoreState sInstance;
    private static final EventBus sBus = new EventBus("card-reader");

    private final Context mContext;
    private final Scope mScope;
    private boolean mAppInBackground;

    private ReaderModuleCoreState(final Context context) {
        mContext = context;
        mScope = Toothpick.openScope(this);
        mScope.installModules(new Module() {{
            bind(Context.class).toInstance(context);
            bind(IdentityModel.class).toInstance(new IdentityModel(context));
            bind(AccessTokenHelper.class).toInstance(new AccessTokenHelper());
            bind(AnalyticsTracker.class).to(AnalyticsTrackerStub.class);
            bind(CrashTracker.class).toInstance(new CrashTracker());
            bind(BluetoothHelper.class).toInstance(new BluetoothHelper(context));
            bind(BluetoothStateChangeHelper.class).toInstance(new BluetoothStateChangeHelper(context));
            bind(JsonRpcCallResultLogger.class).toInstance(new JsonRpcCallResultLogger());
            bind(RemoteConfiguration.class).toInstance(new RemoteConfiguration());
            bind(PaymentController.class).toInstance(new PaymentController());
            bind(ImageLoader.class).toInstance(ImageLoader.getInstance());
            bind(OkHttpClient.class).toInstance(new OkHttpClient());
            bind(android.location.LocationManager.class)
                    .toInstance((android.location.LocationManager) context.getSystemService(Context.LOCATION_SERVICE));
        }});
    }

    /** The SDK state of the running application (a new one when the application changes, e.g. between tests). */
    public static synchronized ReaderModuleCoreState Instance() {
        Context app = ActivityThread.currentApplication();
        if (sInstance == null || sInstance.mContext != app) {
            if (sInstance != null) {
                Toothpick.closeScope(sInstance);
            }
            sInstance = new ReaderModuleCoreState(app);
        }
        return sInstance;
    }

    public void inject(Object target) {
        Toothpick.inject(target, mScope);
    }

    public <T> T get(Class<T> type) {
        return mScope.getInstance(type);
    }

    public Context getContext() {
        return mContext;
    }

    public boolean isSDK() {
        return true;
    }

    public boolean isAppInBackground() {
        return mAppInBackground;
    }

    public void setAppInBackground(boolean appInBackground) {
        mAppInBackground = appInBackground;
    }

    public static boolean isProxyMode() {
        return false;
    }

    public static String getApiTransactionGatewayUrl() {
        return "https://txgw.sumup.com/";
    }

    public static EventBus getBus() {
        return sBus;
    }
}
