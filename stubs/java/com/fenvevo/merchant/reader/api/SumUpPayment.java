// Stand-in for the card-reader SDK piece SumUpPayment (payment request for SumUpAPI.checkout; the SDK's rest can't be had).
package com.fenvevo.merchant.reader.api;

import java.io.Serializable;
import java.math.BigDecimal;

public class SumUpPayment implements Serializable {
    /**
     * Only BRL exists in this stub, unlike the public SumUpPayment.Currency, which also lists EUR
     * and other currencies.
     */
    public enum Currency { BRL }

    private BigDecimal mTotal;
    private Currency mCurrency;
    private String mForeignTransactionId;
    private String mTitle;
    private String mReceiptEmail;
    private String mReceiptSMS;

    public static Builder builder() {
        return new Builder();
    }

    public BigDecimal getTotal() {
        return mTotal;
    }

    public Currency getCurrency() {
        return mCurrency;
    }

    public String getForeignTransactionId() {
        return mForeignTransactionId;
    }

    public String getTitle() {
        return mTitle;
    }

    public static class Builder {
        private final SumUpPayment mPayment = new SumUpPayment();

        public Builder total(BigDecimal total) {
            mPayment.mTotal = total;
            return this;
        }

        public Builder currency(Currency currency) {
            mPayment.mCurrency = currency;
            return this;
        }

        public Builder foreignTransactionId(String id) {
            mPayment.mForeignTransactionId = id;
            return this;
        }

        public Builder title(String title) {
            mPayment.mTitle = title;
            return this;
        }

        public Builder receiptEmail(String email) {
            mPayment.mReceiptEmail = email;
            return this;
        }

        public Builder receiptSMS(String phone) {
            mPayment.mReceiptSMS = phone;
            return this;
        }

        public SumUpPayment build() {
            return mPayment;
        }
    }
}
