// Stand-in for the card-reader SDK piece serverdriven FieldSet (the input fields of a screen, keyed by display type; the SDK's rest can't be had).
package com.fenvevo.merchant.reader.serverdriven.model;

import java.io.Serializable;
import java.util.Map;

public class FieldSet implements Serializable {
    public enum DisplayType { NUMBER, EXPIRATION_MONTH, EXPIRATION_YEAR, CVV }

    private final Map<String, Field> mFields;

    public FieldSet(Map<String, Field> fields) {
        mFields = fields;
    }

    public Field getField(DisplayType type) {
        return mFields.get(type.toString());
    }

    public Map<String, Field> getFields() {
        return mFields;
    }
}
