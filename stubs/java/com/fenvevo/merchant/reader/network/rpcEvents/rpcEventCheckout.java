// Stand-in for the card-reader SDK piece rpcEventCheckout (successful answer of a checkout / manual-entry call; the SDK's rest can't be had).
package com.fenvevo.merchant.reader.network.rpcEvents;

import com.fenvevo.merchant.reader.models.CheckoutResponseData;
import com.fenvevo.merchant.reader.models.TransactionStatus;

public class rpcEventCheckout extends rpcEvent {
    private final CheckoutResponseData mCheckoutResponseData;
    private final String mTxId;
    private final TransactionStatus mTransactionStatus;
    private final String mResultString;

    public rpcEventCheckout(CheckoutResponseData data, String txId, TransactionStatus status, String resultString) {
        super(null);
        mCheckoutResponseData = data;
        mTxId = txId;
        mTransactionStatus = status;
        mResultString = resultString;
    }

    public CheckoutResponseData getCheckoutResponseData() {
        return mCheckoutResponseData;
    }

    public String getTxId() {
        return mTxId;
    }

    public TransactionStatus getTransactionStatus() {
        return mTransactionStatus;
    }

    public String getResultString() {
        return mResultString;
    }
}
