/*
 * Asks the API to generate boletos for one atendimento and returns the parsed JSON, throwing on
 * connection failure or non-2xx status.
 */
package com.soldanex.orders.componentes.rest.services;

import android.content.Context;

import com.google.gson.JsonObject;

public class BoletosService extends BaseService
{

	public BoletosService(JavaRestService javaRestService)
	{
		super(javaRestService);
	}


	public JsonObject gerarBoletos(Context context, String atendimento) throws Exception
	{
		this.setPath("boletos/gerar-boletos-aplicativo");

		// Cleared so parameters from an earlier call on this instance are not sent.
		this.getQueryParams().clear();
		this.getQueryParams().put("atendimento", atendimento);

		this.useToken(context);

		return this.getRetornoApiJava(this.getRestService().get(this));
	}
}
