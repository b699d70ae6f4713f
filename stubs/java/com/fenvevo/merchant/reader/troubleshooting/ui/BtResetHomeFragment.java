// Stand-in for the card-reader SDK piece BtResetHomeFragment (Bluetooth-reset troubleshooting screen; the SDK's rest can't be had): holds its arguments only.
package com.fenvevo.merchant.reader.troubleshooting.ui;

import androidx.fragment.app.Fragment;

public class BtResetHomeFragment extends Fragment {
    boolean mHasDoneAllBtResetOptions;
    boolean mWereAllBtResetDone;
}
