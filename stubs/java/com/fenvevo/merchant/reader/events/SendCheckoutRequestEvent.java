// Stand-in for the card-reader SDK piece SendCheckoutRequestEvent (bus event: ask the transaction gateway to open a checkout; the SDK's rest can't be had).
package com.fenvevo.merchant.reader.events;

import com.fenvevo.merchant.reader.helpers.RpcEventProgressHelper;

import org.json.JSONObject;

public class SendCheckoutRequestEvent {
    private final String mDirective;
    private final RpcEventProgressHelper.RpcEventHandler mHandler;
    private final JSONObject mParams;

    public SendCheckoutRequestEvent(String directive, RpcEventProgressHelper.RpcEventHandler handler, JSONObject params) {
        mDirective = directive;
        mHandler = handler;
        mParams = params;
    }

    public RpcEventProgressHelper.RpcEventHandler getHandler() {
        return mHandler;
    }
}
