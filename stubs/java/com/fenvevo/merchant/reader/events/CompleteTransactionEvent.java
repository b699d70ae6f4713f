// Stand-in for the card-reader SDK piece CompleteTransactionEvent (bus event: a transaction ended; the SDK's rest can't be had).
package com.fenvevo.merchant.reader.events;

import com.fenvevo.merchant.reader.models.TransactionStatus;

public class CompleteTransactionEvent {
    private final String mTxId;
    private final TransactionStatus mStatus;
    private final String mResultString;

    public CompleteTransactionEvent(String txId, TransactionStatus status) {
        this(txId, status, null);
    }

    public CompleteTransactionEvent(String txId, TransactionStatus status, String resultString) {
        mTxId = txId;
        mStatus = status;
        mResultString = resultString;
    }

    public String getTxId() {
        return mTxId;
    }

    public TransactionStatus getStatus() {
        return mStatus;
    }

    public String getResultString() {
        return mResultString;
    }
}
