// Stand-in for the card-reader SDK's JSON parser (type returned by JsonHelperFactory.getParser; the SDK's rest can't be had): maps JSON onto models with Gson.
package com.fenvevo.merchant.reader.network.parser;

import com.google.gson.Gson;

import org.json.JSONObject;

public class JsonHelper {
    private final Gson mGson = new Gson();

    public <T> T parse(JSONObject json, Class<T> type) {
        return mGson.fromJson(json.toString(), type);
    }
}
