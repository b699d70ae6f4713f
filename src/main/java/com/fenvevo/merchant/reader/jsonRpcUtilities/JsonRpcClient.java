/*
 * Base JSON-RPC 2.0 client. callObject builds a request envelope from an rpcAction and hands it to
 * the subclass's doJSONRequest. It turns any JsonRpcException into an error-shaped JSONObject, so
 * callers get a reply object instead of that exception.
 */
package com.fenvevo.merchant.reader.jsonRpcUtilities;

import com.fenvevo.merchant.reader.network.rpcActions.rpcAction;
import com.fenvevo.merchant.reader.network.rpcProtocol;

import org.json.JSONObject;

public abstract class JsonRpcClient implements rpcProtocol {
	public JsonRpcClient() {
		super();
	}

	public JSONObject callObject(final rpcAction rpc) {
		final JSONObject jrequest = new JSONObject();
		JSONObject jresponse;

		final rpcAction rpcRep = rpc;
		final String rpcMethodName = rpc.getMethod();
		final String jsonRPCId = rpc.getRpcId();


		// The envelope holds id, method and jsonrpc "2.0", and holds params only when the action
		// supplies them.
		setJsonRpcActionAttributes(rpc, jrequest);

		try {
			jresponse = doJSONRequest(jrequest, rpcRep.getTargetApi(), rpcMethodName, rpcRep.getBaseUrl(), rpcRep.getFormattedAuthToken());
		} catch (final JsonRpcException e) {
			// The error repeats the exception message under both message and data.message. It
			// keeps the code and isIOException flag so callers can tell network failures from
			// server errors. The id is copied from the action so the reply matches the request.
			final JSONObject joError = new JSONObject();
			final JSONObject data = new JSONObject();
			jsonUtil.setString(data, "message", e.getMessage());
			jsonUtil.setObject(joError, "data", data);
			jsonUtil.setString(joError, "message", e.getMessage());
			jsonUtil.setInt(joError, "code", e.getErrorCode());
			jsonUtil.setBool(joError, "isIOException", e.isIOException());

			jresponse = new JSONObject();
			jsonUtil.setString(jresponse, "id", jsonRPCId);
			jsonUtil.setObject(jresponse, "error", joError);
		}

		return jresponse;
	}

	/**
	 * path receives the action's target API and authToken its formatted token. Subclasses report
	 * failure by throwing JsonRpcException, which callObject converts.
	 */
	protected abstract JSONObject doJSONRequest(final JSONObject jsonObject, final String path, final String actionMethod, final String baseUrl, final String authToken) throws JsonRpcException;

	private static void setJsonRpcActionAttributes(rpcAction rpc, JSONObject jrequest) {
		jsonUtil.setString(jrequest, "id", rpc.getRpcId());
		jsonUtil.setString(jrequest, "method", rpc.getMethod());
		jsonUtil.setString(jrequest, "jsonrpc", "2.0");

		final JSONObject params = rpc.jsonObject();
		if (params != null) {
			jsonUtil.setObject(jrequest, "params", params);
		}
	}
}
