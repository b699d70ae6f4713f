// Stand-in for the card-reader SDK piece JsonHelperFactory (gives the SDK's JSON-to-model parser; the SDK's rest can't be had).
package com.fenvevo.merchant.reader.network.parser;

public final class JsonHelperFactory {
    private static final JsonHelper sParser = new JsonHelper();

    private JsonHelperFactory() {
    }

    public static JsonHelper getParser() {
        return sParser;
    }
}
