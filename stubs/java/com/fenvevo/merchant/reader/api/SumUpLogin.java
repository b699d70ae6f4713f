// Stand-in for the card-reader SDK piece SumUpLogin (login parameters for SumUpAPI.openLoginActivity; the SDK's rest can't be had).
package com.fenvevo.merchant.reader.api;

public class SumUpLogin {
    private final String mAffiliateKey;

    private SumUpLogin(String affiliateKey) {
        mAffiliateKey = affiliateKey;
    }

    public static Builder builder(String affiliateKey) {
        return new Builder(affiliateKey);
    }

    public String getAffiliateKey() {
        return mAffiliateKey;
    }

    public static class Builder {
        private final String mAffiliateKey;

        Builder(String affiliateKey) {
            mAffiliateKey = affiliateKey;
        }

        public SumUpLogin build() {
            return new SumUpLogin(mAffiliateKey);
        }
    }
}
