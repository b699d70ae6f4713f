/*
 * Fetches issued invoices with caller-supplied columns, filters and ordering plus the stored
 * token, returning the raw HttpResult.
 */
package com.soldanex.orders.componentes.rest.services;

import android.content.Context;

import com.soldanex.orders.componentes.rest.HttpResult;

public class NotasFiscaisEmitidasService extends BaseService
{

	public NotasFiscaisEmitidasService(JavaRestService javaRestService)
	{
		super(javaRestService);
	}


	public HttpResult get(Context context, String colunas, String filtros, String ordenacoes)
	{
		this.setPath("notas-fiscais-emitidas");

		// Cleared so parameters from an earlier call are not sent.
		this.getQueryParams().clear();
		this.getQueryParams().put("colunas", colunas);
		this.getQueryParams().put("filtros", filtros);
		this.getQueryParams().put("ordenacoes", ordenacoes);

		this.useToken(context);

		return this.getRestService().get(this);
	}

}
