// Stand-in for the card-reader SDK piece rpcAction (one JSON-RPC call to the SumUp service; the SDK's rest can't be had).
package com.fenvevo.merchant.reader.network.rpcActions;

import org.json.JSONObject;

public interface rpcAction {
    String getMethod();

    String getRpcId();

    String getTargetApi();

    String getBaseUrl();

    String getFormattedAuthToken();

    JSONObject jsonObject();
}
