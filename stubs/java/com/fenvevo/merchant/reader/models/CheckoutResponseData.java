// Stand-in for the card-reader SDK piece CheckoutResponseData (gateway answer to a checkout, with the key for encrypting card data; the SDK's rest can't be had).
package com.fenvevo.merchant.reader.models;

public class CheckoutResponseData {
    private final String mPublicKey;

    public CheckoutResponseData(String publicKey) {
        mPublicKey = publicKey;
    }

    public String getPublicKey() {
        return mPublicKey;
    }
}
