/*
 * Holds the state of one REST request (path, path parameter, query parameters, post fields, files,
 * authorization flag) that a RestService reads when a subclass passes this object to get or post.
 * Subclasses set the path and parameters, optionally call useToken, then call the RestService and
 * return or parse the HttpResult. getRetornoApiJava turns a result into a JsonObject or an
 * exception. The maps live as long as the instance, so entries stay between calls unless a
 * subclass clears them.
 */
package com.soldanex.orders.componentes.rest.services;

import android.content.Context;

import com.soldanex.orders.componentes.KeyValuePair;
import com.soldanex.orders.componentes.database.SoldanexDatabaseHelper;
import com.soldanex.orders.componentes.rest.BNDadosToken;
import com.soldanex.orders.componentes.rest.HttpResult;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;

public class BaseService 
{
	/**
	 * Read by the RestService when it builds the request; several subclasses clear it first
	 * because the same instance is reused.
	 */
	private HashMap<String, String> queryParams;
	/**
	 * Body fields for post requests, filled by LoginService.cadastrarUsuario.
	 */
	private HashMap<String, String> postFields;
	private ArrayList<KeyValuePair> files;
	private String path;
	private String pathParam;
	/**
	 * Set to true by the LoginService calls that also pass e-mail and password to setCredentials.
	 */
	private boolean authorizationNeeded;
	private RestService restService;

	public BaseService(RestService restService)
	{
		this.queryParams	= new HashMap<>();
		this.postFields 	= new HashMap<>();
		this.files          = new ArrayList<>();

		this.setRestService(restService);
	}

	public String getPath()                                          { return path; }
	public void   setPath(String path) 										{ this.path = path; }

	public String getPathParam()                                     { return pathParam; }
	public void   setPathParam(String pathParam) 							{ this.pathParam = pathParam; }

	public boolean isAuthorizationNeeded() 									{ return authorizationNeeded; }
	public void setAuthorizationNeeded(boolean authorizationNeeded) 		{ this.authorizationNeeded = authorizationNeeded; }

	public RestService getRestService() 									{ return restService; }
	public void setRestService(RestService restService) 					{ this.restService = restService; }

	public HashMap<String, String> getQueryParams() 						{ return queryParams; }
	public void setQueryParams(HashMap<String, String> queryParams) 		{ this.queryParams = queryParams; }

	public HashMap<String, String> getPostFields()
	{
		return postFields;
	}

	public ArrayList<KeyValuePair> getFiles() { return files; }

	/**
	 * Reads the stored token from the local database and adds it under "token", replacing any
	 * earlier entry; with no stored token nothing is added.
	 */
	public void useToken(Context context)
	{
        BNDadosToken token = SoldanexDatabaseHelper.getInstance(context).getToken();
		if(token != null)
			this.getQueryParams().put("token", token.getTOKEN_ACESSO());
	}


	/**
	 * A status of zero or below is treated as no connection; otherwise the body is parsed as JSON,
	 * 2xx returns it, and any other status throws with the server's MENSAGEM. For example, 404
	 * with {"MENSAGEM":"x"} throws "x".
	 */
	public JsonObject getRetornoApiJava(HttpResult result) throws Exception
	{
		JsonObject objetoRetorno;

		try
		{
			if(result.STATUS_CODE <= 0)
				throw new Exception("Não foi possível se conectar ao servidor");
			else
			{
				objetoRetorno = new Gson().fromJson(result.CONTENT, JsonObject.class);

				if(result.STATUS_CODE >= 200 && result.STATUS_CODE < 300)
					return objetoRetorno;
			}
		}
		catch(Exception ex)
		{
			// Parsing failures keep the original exception as the cause.
			throw new Exception("Ocorreu um erro ao processar o resultado da requisição", ex);
		}

		// Non-2xx response: surface the server's own message
		if(objetoRetorno == null || !objetoRetorno.has("MENSAGEM") || objetoRetorno.get("MENSAGEM").isJsonNull())
			throw new Exception("Ocorreu um erro ao processar o resultado da requisição");
		throw new Exception(objetoRetorno.get("MENSAGEM").getAsString());
	}

}
