/*
 * Runs Bluetooth LE scans for card readers in rounds of up to 3000 ms on a background
 * HandlerThread. It gathers the devices that subclasses report through onNewResult and hands them,
 * sorted, to a Callback. startScan and stopScan must run on the main thread. Each round creates a
 * new thread, a timeout on the main thread and an adapter-state receiver, and stopScan tears them
 * down again. The scanner is its own ScanStopListener: when a round stops, onScanStopped starts
 * another round if nothing was found, the scan was not aborted and fewer than 5 rounds have run;
 * otherwise it delivers the results. Turning Bluetooth off aborts the scan, and whatever was found
 * so far is delivered.
 */
package com.fenvevo.merchant.reader.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.fenvevo.android.logging.Log;
import com.fenvevo.merchant.reader.ReaderModuleCoreState;
import com.fenvevo.merchant.reader.reporting.CrashTracker;
import com.fenvevo.merchant.reader.tracking.AnalyticsTracker;
import com.fenvevo.merchant.reader.tracking.ReaderMonitoringTracking;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import javax.inject.Inject;

/**
 * Base class for a BT smart scanner that looks for card reader devices
 */
public abstract class BaseBtSmartScanner implements Handler.Callback, BtSmartScanner, BtSmartScanner.ScanStopListener {

    /**
     * Message codes handled on the scanner thread by handleMessage.
     */
    private static final int MSG_START = 1;
    private static final int MSG_NEW_RESULT = 2;
    private static final int MSG_STOP = 3;

    /**
     * Signal floor in dBm, compared with a strict less-than: a reading of -90 is dropped, while
     * -85 is kept.
     */
    private static final int RSSI_THRESHOLD = -85;
    /**
     * Length of one scan round. With 5 rounds, a search that finds nothing scans for about 15
     * seconds in total, plus the time spent stopping and restarting.
     */
    private static final int SCAN_PERIOD = 3000;// ms
    private static final int MAX_SCAN_ATTEMPTS = 5;

    @Inject
    AnalyticsTracker mAnalyticsTracker;

    @Inject
    CrashTracker mCrashTracker;

    protected BluetoothAdapter mBluetoothAdapter;
    protected Callback mCallback;
    protected List<UUID> mServicesUuids;
    protected String mPreviousAddress;
    private HandlerThread mHandlerThread;
    private Handler mHandler;
    private Handler mTimeoutHandler;
    private BluetoothReceiver mBluetoothReceiver;
    /**
     * Set by abortScan and reset by each startScan; onScanStopped checks it before startScan can
     * run again.
     */
    private boolean mIsAborted;
    /**
     * Counts finished rounds for the current callback and goes back to 0 once results are
     * delivered.
     */
    private int mScanCount;
    /**
     * Guards against double starts and stops. It is also checked by onNewResult and the timeout,
     * so results and timeouts that arrive after a stop are ignored.
     */
    private boolean mIsScanning;

    private ScanStopListener mScanStopListener;

    /**
     * Accumulates devices across retry rounds, and the set drops equal entries. It is filled on
     * the scanner thread and read on the main thread after the stop.
     */
    private final Set<ScannedCardReaderDevice> mDevices = new HashSet<>();

    protected BaseBtSmartScanner(List<UUID> cardReadersSupportedUUIDs, String previousAddress) {
        mServicesUuids = cardReadersSupportedUUIDs;
        mPreviousAddress = previousAddress;

        BluetoothManager btManager = (BluetoothManager) ReaderModuleCoreState.Instance()
                .getContext().getSystemService(Context.BLUETOOTH_SERVICE);
        // getAdapter can return null; LegacyBtScanner handles that case by only logging in start
        // and stop.
        mBluetoothAdapter = btManager.getAdapter();

        // Fills mAnalyticsTracker and mCrashTracker through the module scope.
        ReaderModuleCoreState.Instance().inject(this);
    }

    @Override
    public synchronized void startScan(Callback callback) {
        ensureMainThread();

        // A start call made while scanning is ignored, and it does not replace the callback that
        // is already registered.
        if (mIsScanning) {
            Log.w("Scanning already in progress");
            return;
        }

        Log.dAndCrashTracker("Starting bluetooth scanning");

        mIsScanning = true;
        mCallback = callback;
        // A new thread is created for every round because handleStop quits the previous one.
        mHandlerThread = new HandlerThread("BT-Scanner");
        mHandlerThread.start();
        mHandler = new Handler(mHandlerThread.getLooper(), this);
        // Created with no looper argument, this handler binds to the calling thread's looper,
        // which ensureMainThread has just forced to be the main one.
        mTimeoutHandler = new Handler();
        mIsAborted = false;
        installTimeout();
        registerBluetoothReceiver();
        // The timeout and receiver are in place before start() runs on the scanner thread. The
        // callback sent as the message object is not read by handleMessage.
        mHandler.obtainMessage(MSG_START, callback).sendToTarget();
    }

    @Override
    public synchronized void stopScan(ScanStopListener listener) {
        ensureMainThread();

        // When no scan is running, the listener is called at once and on the same call stack.
        if (!mIsScanning) {
            Log.dAndCrashTracker("Scanning already stopped");
            listener.onScanStopped();
            return;
        }

        Log.dAndCrashTracker("Stopping bluetooth scanning");
        mIsScanning = false;
        mScanStopListener = listener;
        // The receiver is unregistered here on the main thread, before the background stop runs.
        unregisterBluetoothReceiver();

        if (mHandlerThread != null && mHandlerThread.isAlive()) {
            mHandler.obtainMessage(MSG_STOP).sendToTarget();
        } else {
            // If the scanner thread is gone, MSG_STOP could not be handled, so the listener is
            // notified directly.
            Log.dAndCrashTracker("BT-Scanner randomly died");
            listener.onScanStopped();
        }
    }

    @Override
    public void onScanStopped() {
        // A null callback means the results were already delivered, so any later stop
        // notifications do nothing.
        if (mCallback == null) {
            return;
        }

        Log.dAndCrashTracker("onScanStopped()");

        // we retry the scan, if nothing was found
        mScanCount++;
        // If rounds 1 to 4 find nothing, the count climbs from 1 to 4 and the scan restarts each
        // time. In round 5 the count reaches 5, so this branch is skipped and an empty list is
        // delivered. A device found in round 2 ends the search with a count of 2.
        if (!mIsAborted && mDevices.isEmpty() && mScanCount != MAX_SCAN_ATTEMPTS) {
            startScan(mCallback);
            return;
        }

        // Tracked only when the limit was actually reached, which includes the case where round 5
        // found devices or the scan was aborted.
        if (mScanCount == MAX_SCAN_ATTEMPTS) {
            ReaderMonitoringTracking.trackMaxScanAttemptsReached(
                    mAnalyticsTracker, mScanCount, mDevices.size(), mIsAborted);
        }

        // now we return the results and reset all variables
        List<ScannedCardReaderDevice> devices = new ArrayList<>(mDevices);
        // Devices are copied out of the set into a list because a HashSet has no order to sort.
        Collections.sort(devices);
        mCallback.onScanResult(devices);
        // The callback is cleared before the counters are reset, which makes any further
        // onScanStopped call a no-op.
        mCallback = null;
        mScanCount = 0;
        mDevices.clear();
    }

    private void installTimeout() {
        // Posted on the main looper. Passing this scanner as the stop listener sends a timed-out
        // round through the retry logic in onScanStopped; handleStop removes a timeout that has
        // not yet fired.
        mTimeoutHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mIsScanning) {
                    Log.dAndCrashTracker("Bluetooth scan timeout");
                    stopScan(BaseBtSmartScanner.this);
                }
            }
        }, SCAN_PERIOD);
    }

    /**
     * Throws IllegalStateException when called off the main thread; startScan and stopScan depend
     * on it because they create main-thread handlers and register the receiver.
     */
    private void ensureMainThread() {
        if (Looper.getMainLooper() != Looper.myLooper()) {
            throw new IllegalStateException("Must be called from main thread");
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        Log.dAndCrashTracker("handleMessage: " + translateMessage(msg.what));
        switch (msg.what) {
            case MSG_START:
                start();
                return true;

            case MSG_NEW_RESULT:
                handleNewResult((ScannedCardReaderDevice) msg.obj);
                return true;

            case MSG_STOP:
                handleStop();
                return true;
        }

        return false;
    }

    /**
     * Used only to give the log lines in handleMessage readable names.
     */
    private String translateMessage(int msg) {
        switch (msg) {
            case MSG_START:
                return "MSG_START";
            case MSG_NEW_RESULT:
                return "MSG_NEW_RESULT";
            case MSG_STOP:
                return "MSG_STOP";

            default:
                throw new IllegalStateException("unknown message: " + msg);
        }
    }

    /**
     * Subclasses call this from their scan callbacks. The result is wrapped and posted to the
     * scanner thread, so mDevices is only changed there.
     */
    protected void onNewResult(BluetoothDevice device, int rssi, UUID serviceUUID) {
        if (!mIsScanning) {
            return;
        }

        ScannedCardReaderDevice cardReaderDevice = new ScannedCardReaderDevice(
                device.getName(), device.getAddress(), serviceUUID, rssi);
        mHandler.obtainMessage(MSG_NEW_RESULT, cardReaderDevice).sendToTarget();
    }

    private void handleNewResult(ScannedCardReaderDevice cardReaderDevice) {
        // Devices missing a name or an address are dropped before the signal check.
        if (cardReaderDevice.getName() == null || cardReaderDevice.getAddress() == null) {
            Log.e("Device information incomplete");
            return;
        }

        // devices with a signal below the threshold are ignored
        if (cardReaderDevice.getRssi() < RSSI_THRESHOLD) {
            return;
        }

        // devices found before are not added again
        mDevices.add(cardReaderDevice);
    }

    private synchronized void handleStop() {
        Log.dAndCrashTracker("handleStop()");
        // Clearing both queues drops a timeout that has not yet fired and any results still queued
        // behind MSG_STOP.
        mTimeoutHandler.removeCallbacksAndMessages(null);
        mHandler.removeCallbacksAndMessages(null);
        mHandler = null;
        mTimeoutHandler = null;

        // The subclass stops scanning on the same thread where start() began it.
        stop();

        final Handler handler = new Handler(Looper.getMainLooper());
        // The listener is called on the main thread, because onScanStopped may call startScan,
        // which needs the main thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                mScanStopListener.onScanStopped();
                mScanStopListener = null;
            }
        });

        // The thread is quit only after the listener has been posted to the main looper, which
        // does not depend on this thread.
        mHandlerThread.quit();
        mHandlerThread = null;
    }

    protected abstract void start();

    protected abstract void stop();


    /**
     * A receiver is registered for each round in startScan and unregistered in stopScan.
     */
    protected void registerBluetoothReceiver() {
        mBluetoothReceiver = new BluetoothReceiver();
        IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        ReaderModuleCoreState.Instance().getContext().registerReceiver(mBluetoothReceiver, filter);
    }

    protected void unregisterBluetoothReceiver() {
        ReaderModuleCoreState.Instance().getContext().unregisterReceiver(mBluetoothReceiver);
        mBluetoothReceiver = null;
    }

    protected void abortScan() {
        Log.dAndCrashTracker("Aborting the scanning and returning any result found so far");
        // Setting the flag first makes onScanStopped skip the retry and deliver the devices
        // already collected.
        mIsAborted = true;
        stopScan(this);
    }

    private class BluetoothReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                final int state = intent.getIntExtra(
                        BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                // Only STATE_TURNING_OFF and STATE_OFF abort the scan. Other states, and a missing
                // extra that reads as ERROR, are ignored.
                switch (state) {
                    case BluetoothAdapter.STATE_TURNING_OFF:
                    case BluetoothAdapter.STATE_OFF:
                        Log.dAndCrashTracker("Bluetooth was turned off while scanning");
                        abortScan();
                        break;
                }
            }
        }
    }
}
