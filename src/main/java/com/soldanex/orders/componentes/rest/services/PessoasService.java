/*
 * Looks up company data by CNPJ document through the consultar-cnpj endpoint and returns the raw
 * HttpResult.
 */
package com.soldanex.orders.componentes.rest.services;

import com.soldanex.orders.componentes.rest.BNDadosToken;
import com.soldanex.orders.componentes.rest.HttpResult;

public class PessoasService extends BaseService
{
	public PessoasService(RestService restService)
	{
		super(restService);
	}


	public HttpResult getDadosPessoaPorCNPJWS(String documento, BNDadosToken token)
	{
		this.setPath("consultar-cnpj");
		this.getQueryParams().put("cnpj" , documento);
		// The token is optional; with null only the document is sent.
		if (token != null)
		{
			this.getQueryParams().put("token" , token.getTOKEN_ACESSO());
		}

		return this.getRestService().get(this);
	}
}
