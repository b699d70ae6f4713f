// Stand-in for the card-reader SDK piece serverdriven Field (one input field described by the SumUp service; the SDK's rest can't be had).
package com.fenvevo.merchant.reader.serverdriven.model;

import java.io.Serializable;
import java.util.List;

public class Field implements Serializable {
    private final String mTitle;
    private final String mPlaceholderText;
    private final boolean mMasked;
    private final Validation mValidation;
    private final List<Accessory> mAccessories;

    public Field(String title, String placeholderText, boolean masked, Validation validation, List<Accessory> accessories) {
        mTitle = title;
        mPlaceholderText = placeholderText;
        mMasked = masked;
        mValidation = validation;
        mAccessories = accessories;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getPlaceholderText() {
        return mPlaceholderText;
    }

    public boolean isMasked() {
        return mMasked;
    }

    public Validation getValidation() {
        return mValidation;
    }

    public List<Accessory> getAccessories() {
        return mAccessories;
    }
}
