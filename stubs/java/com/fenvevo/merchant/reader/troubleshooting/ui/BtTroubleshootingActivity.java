// Stand-in for the card-reader SDK piece BtTroubleshootingActivity (Bluetooth troubleshooting host; the SDK's rest can't be had): only its nested argument types are used.
package com.fenvevo.merchant.reader.troubleshooting.ui;

import android.app.Activity;

public class BtTroubleshootingActivity extends Activity {
    public enum Caller { CHECKOUT, READER_SETUP }

    public enum Mode { BT_RESET, READER_NOT_CONNECTED }
}
