// Stand-in for the card-reader SDK piece SendManualEntryRequestEvent (bus event: send the encrypted typed card to the gateway; the SDK's rest can't be had).
package com.fenvevo.merchant.reader.events;

import com.fenvevo.merchant.reader.helpers.RpcEventProgressHelper;
import com.fenvevo.merchant.reader.models.CheckoutResponseData;
import com.fenvevo.merchant.reader.serverdriven.model.Directive;

public class SendManualEntryRequestEvent {
    private final String mEncryptedData;
    private final CheckoutResponseData mCheckoutData;
    private final Directive mDirective;
    private final RpcEventProgressHelper.RpcEventHandler mHandler;

    public SendManualEntryRequestEvent(String encryptedData, CheckoutResponseData checkoutData, Directive directive,
            RpcEventProgressHelper.RpcEventHandler handler) {
        mEncryptedData = encryptedData;
        mCheckoutData = checkoutData;
        mDirective = directive;
        mHandler = handler;
    }

    public String getEncryptedData() {
        return mEncryptedData;
    }

    public RpcEventProgressHelper.RpcEventHandler getHandler() {
        return mHandler;
    }
}
