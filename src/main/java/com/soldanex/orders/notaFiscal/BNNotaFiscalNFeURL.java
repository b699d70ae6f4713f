/*
 * Serializable bean that holds a URL together with five descriptive strings for server,
 * environment, service, version and type. Each field defaults to empty and is read and written
 * through plain accessors that neither validate nor normalise the text.
 */
package com.soldanex.orders.notaFiscal;

import br.com.soldanex.notasFiscais.NotaFiscalNFeURL;

import java.io.Serializable;

public class BNNotaFiscalNFeURL implements NotaFiscalNFeURL, Serializable {
	private String SERVIDOR = "";
	private String AMBIENTE = "";	
	private String SERVICO = "";
	private String VERSAO = "";
	private String TIPO = "";
	/**
	 * The URL is stored as given; nothing here checks that it parses.
	 */
	private String URL = "";

	public String getSERVIDOR() {
		return SERVIDOR;
	}

	public void setSERVIDOR(String servidor) {
		SERVIDOR = servidor;
	}

	public String getAMBIENTE() {
		return AMBIENTE;
	}

	public void setAMBIENTE(String ambiente) {
		AMBIENTE = ambiente;
	}

	public String getSERVICO() {
		return SERVICO;
	}

	public void setSERVICO(String servico) {
		SERVICO = servico;
	}

	public String getVERSAO() {
		return VERSAO;
	}

	public void setVERSAO(String versao) {
		VERSAO = versao;
	}

	public String getURL() {
		return URL;
	}

	public void setURL(String url) {
		URL = url;
	}

	public String getTIPO() {
		return TIPO;
	}

	public void setTIPO(String TIPO) {
		this.TIPO = TIPO;
	}
}
