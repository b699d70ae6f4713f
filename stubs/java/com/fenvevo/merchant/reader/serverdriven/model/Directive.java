// Stand-in for the card-reader SDK piece serverdriven Directive (what a button asks the gateway to do; the SDK's rest can't be had).
package com.fenvevo.merchant.reader.serverdriven.model;

import java.io.Serializable;

public class Directive implements Serializable {
    public static final String SEND_TXGW_CHECKOUT = "send_txgw_checkout";

    public enum Api { TXGW_MANUAL_ENTRY }

    private final String mType;

    public Directive(String type) {
        mType = type;
    }
}
