// Stand-in for the card-reader SDK piece OrderModel (the order being paid; the SDK's rest can't be had).
package com.fenvevo.merchant.reader.models;

public class OrderModel {
    private static final OrderModel sInstance = new OrderModel();

    private String mClientUniqueTransactionId;
    private String mTransactionId;

    public static OrderModel Instance() {
        return sInstance;
    }

    public String getClientUniqueTransactionId() {
        return mClientUniqueTransactionId;
    }

    public void setClientUniqueTransactionId(String id) {
        mClientUniqueTransactionId = id;
    }

    public String getTransactionId() {
        return mTransactionId;
    }

    public void setTransactionId(String transactionId) {
        mTransactionId = transactionId;
    }
}
