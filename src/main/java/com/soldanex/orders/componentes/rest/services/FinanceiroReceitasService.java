/*
 * Builds GET requests for the financeiro-receitas list and for a Pix charge of one receita, adding
 * the stored token, and returns the raw HttpResult without parsing.
 */
package com.soldanex.orders.componentes.rest.services;

import android.content.Context;

import com.soldanex.orders.componentes.rest.HttpResult;

public class FinanceiroReceitasService extends BaseService
{

	public FinanceiroReceitasService(JavaRestService javaRestService)
	{
		super(javaRestService);
	}


	public HttpResult get(Context context, String colunas, String filtros, String ordenacoes)
	{
		this.setPath("financeiro-receitas");

		// Cleared so only these three filters and the token go out.
		this.getQueryParams().clear();
		this.getQueryParams().put("colunas", colunas);
		this.getQueryParams().put("filtros", filtros);
		this.getQueryParams().put("ordenacoes", ordenacoes);

		this.useToken(context);

		// The caller checks STATUS_CODE and content itself.
		return this.getRestService().get(this);
	}


	public HttpResult gerarPix(Context context, String receita)
	{
		this.setPath("pix/gerar");

		this.getQueryParams().put("receita", receita);

		this.useToken(context);

		return this.getRestService().get(this);
	}

}
