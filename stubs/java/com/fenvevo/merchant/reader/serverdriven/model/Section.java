// Stand-in for the card-reader SDK's screen section (element of Screen.getSections; the SDK's rest can't be had).
package com.fenvevo.merchant.reader.serverdriven.model;

import java.io.Serializable;

public class Section implements Serializable {
    private final FieldSet mFieldset;

    public Section(FieldSet fieldset) {
        mFieldset = fieldset;
    }

    public FieldSet getFieldset() {
        return mFieldset;
    }
}
