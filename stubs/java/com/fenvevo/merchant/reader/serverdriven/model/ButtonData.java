// Stand-in for the card-reader SDK piece serverdriven ButtonData (a button described by the SumUp service; the SDK's rest can't be had).
package com.fenvevo.merchant.reader.serverdriven.model;

import java.io.Serializable;

public class ButtonData implements Serializable {
    private final String mName;
    private final boolean mApplyValidation;
    private final Directive mDirective;

    public ButtonData(String name, boolean applyValidation, Directive directive) {
        mName = name;
        mApplyValidation = applyValidation;
        mDirective = directive;
    }

    public String getName() {
        return mName;
    }

    public boolean isApplyValidation() {
        return mApplyValidation;
    }

    public Directive getDirective() {
        return mDirective;
    }
}
