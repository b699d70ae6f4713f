// Stand-in for the card-reader SDK piece TransactionInfo (result of a checkout, sent back in extra "tx-info"; the SDK's rest can't be had).
package com.fenvevo.merchant.reader.models;

import android.os.Parcel;
import android.os.Parcelable;

public class TransactionInfo implements Parcelable {
    private final String mTransactionCode;
    private final String mForeignTransactionId;
    private final String mAmount;
    private final String mCurrency;
    private final String mStatus;

    public TransactionInfo(String transactionCode, String foreignTransactionId, String amount, String currency, String status) {
        mTransactionCode = transactionCode;
        mForeignTransactionId = foreignTransactionId;
        mAmount = amount;
        mCurrency = currency;
        mStatus = status;
    }

    public String getTransactionCode() {
        return mTransactionCode;
    }

    public String getForeignTransactionId() {
        return mForeignTransactionId;
    }

    public String getAmount() {
        return mAmount;
    }

    public String getCurrency() {
        return mCurrency;
    }

    public String getStatus() {
        return mStatus;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mTransactionCode);
        dest.writeString(mForeignTransactionId);
        dest.writeString(mAmount);
        dest.writeString(mCurrency);
        dest.writeString(mStatus);
    }

    public static final Creator<TransactionInfo> CREATOR = new Creator<TransactionInfo>() {
        @Override
        public TransactionInfo createFromParcel(Parcel in) {
            return new TransactionInfo(in.readString(), in.readString(), in.readString(), in.readString(), in.readString());
        }

        @Override
        public TransactionInfo[] newArray(int size) {
            return new TransactionInfo[size];
        }
    };
}
