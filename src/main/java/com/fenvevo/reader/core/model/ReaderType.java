/*
 * Enumerates reader families, each with a lowercase identifier string returned by getName, such as
 * "pax-stone".
 */
package com.fenvevo.reader.core.model;

public enum ReaderType {
    CHIPSIG("chipsig"),
    PINPLUS("pin+"),
    AIR("air"),
    PAX_STONE_READER("pax-stone");

    ReaderType(String name) {
        mName = name;
    }

    String mName;

    public final String getName() {
        return mName;
    }

}
