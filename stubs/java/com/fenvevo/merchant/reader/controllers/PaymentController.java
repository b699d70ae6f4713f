// Stand-in for the card-reader SDK piece PaymentController (payment flow driver; the SDK's rest can't be had): remembers the API the next payment goes to.
package com.fenvevo.merchant.reader.controllers;

import com.fenvevo.merchant.reader.serverdriven.model.Directive;

public class PaymentController {
    private Directive.Api mDefaultApi;

    public void setDefaultApi(Directive.Api api) {
        mDefaultApi = api;
    }
}
