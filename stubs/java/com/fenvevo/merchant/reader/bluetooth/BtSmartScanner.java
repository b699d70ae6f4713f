// Stand-in for the card-reader SDK piece BtSmartScanner (contract of the Bluetooth LE reader scanners; the SDK's rest can't be had).
package com.fenvevo.merchant.reader.bluetooth;

import java.util.List;

public interface BtSmartScanner {

    void startScan(Callback callback);

    void stopScan(ScanStopListener listener);

    interface Callback {
        void onScanResult(List<ScannedCardReaderDevice> devices);
    }

    interface ScanStopListener {
        void onScanStopped();
    }
}
