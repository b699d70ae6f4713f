// Stand-in for the card-reader SDK piece ReaderNotConnectedFragment (reader-not-connected troubleshooting screen; the SDK's rest can't be had): holds its arguments only.
package com.fenvevo.merchant.reader.troubleshooting.ui;

import androidx.fragment.app.Fragment;

public class ReaderNotConnectedFragment extends Fragment {
    BtTroubleshootingActivity.Caller mCaller;
    BtTroubleshootingActivity.Mode mMode;
}
