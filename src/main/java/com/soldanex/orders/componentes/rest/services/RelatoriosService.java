/*
 * Requests the atendimento detail report, either returned directly or e-mailed to an address, each
 * time with fresh parameters and the stored token. Both return the raw HttpResult.
 */
package com.soldanex.orders.componentes.rest.services;

import android.content.Context;

import com.soldanex.orders.componentes.rest.HttpResult;

public class RelatoriosService extends BaseService
{

	public RelatoriosService(JavaRestService javaRestService)
	{
		super(javaRestService);
	}


	public HttpResult getRelatorioAtendimentoDetalhes(Context context, String atendimento)
	{
		this.setPath("relatorios/atendimento-detalhes");

		// Cleared so no parameters from an earlier call on this instance remain.
		this.getQueryParams().clear();
		this.getQueryParams().put("codigoAtendimento", atendimento);
		// Fixed report options sent with every request.
		this.getQueryParams().put("totalizarFornecedores", "N");
		this.getQueryParams().put("ordenacao", "INSERCAO");
		this.getQueryParams().put("debug", "S");

		this.useToken(context);

		return this.getRestService().get(this);
	}


	public HttpResult enviarEmailAtendimentoDetalhes(Context context, String atendimento, String email)
	{
		this.setPath("relatorios/email-atendimento-detalhes");

		this.getQueryParams().clear();
		this.getQueryParams().put("codigoAtendimento", atendimento);
		this.getQueryParams().put("email", email);
		// Copy and blind-copy parameters are sent present but empty.
		this.getQueryParams().put("emailCopia", "");
		this.getQueryParams().put("emailCopiaOculta", "");
		this.getQueryParams().put("debug", "S");

		this.useToken(context);

		return this.getRestService().get(this);
	}

}
