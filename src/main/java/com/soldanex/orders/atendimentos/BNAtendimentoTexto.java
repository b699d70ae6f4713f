/*
 * Serializable holder for a general note, a delivery note and a latitude and longitude kept as
 * text; each field starts empty and the accessors store and return it as-is.
 */
package com.soldanex.orders.atendimentos;

import java.io.Serializable;

public class BNAtendimentoTexto implements Serializable {

	private String OBSERVACAO = "";
	private String OBSERVACAO_ENTREGA = "";
	/**
	 * Coordinates are plain strings, and nothing here checks their range or number format.
	 */
	private String POSICIONAMENTO_LATITUDE = "";
	private String POSICIONAMENTO_LONGITUDE = "";
	
	public String getOBSERVACAO() {
		return OBSERVACAO;
	}
	public void setOBSERVACAO(String observacao) {
		OBSERVACAO = observacao;
	}
	public String getPOSICIONAMENTO_LATITUDE() {
		return POSICIONAMENTO_LATITUDE;
	}
	public void setPOSICIONAMENTO_LATITUDE(String posicionamentoLatitude) {
		POSICIONAMENTO_LATITUDE = posicionamentoLatitude;
	}
	public String getPOSICIONAMENTO_LONGITUDE() {
		return POSICIONAMENTO_LONGITUDE;
	}
	public void setPOSICIONAMENTO_LONGITUDE(String posicionamentoLongitude) {
		POSICIONAMENTO_LONGITUDE = posicionamentoLongitude;
	}
	public String getOBSERVACAO_ENTREGA() {
		return OBSERVACAO_ENTREGA;
	}
	public void setOBSERVACAO_ENTREGA(String observacaoEntrega) {
		OBSERVACAO_ENTREGA = observacaoEntrega;
	}
	
	
}
