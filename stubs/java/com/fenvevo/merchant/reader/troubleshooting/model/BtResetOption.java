// Stand-in for the card-reader SDK piece BtResetOption (one step of the Bluetooth-reset troubleshooting list; the SDK's rest can't be had).
package com.fenvevo.merchant.reader.troubleshooting.model;

public class BtResetOption {
    private final int mText;
    private final int mIcon;

    public BtResetOption(int text, int icon) {
        mText = text;
        mIcon = icon;
    }

    public int getText() {
        return mText;
    }

    public int getIcon() {
        return mIcon;
    }
}
