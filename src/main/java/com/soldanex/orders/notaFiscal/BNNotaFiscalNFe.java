/*
 * Serializable bean carrying the electronic-document record of a fiscal note: its identifiers and
 * XML, protocol details, contingency information, status and cancellation data. Every field is a
 * string defaulting to empty and is reached only through a plain getter and setter, with no
 * parsing of the dates or the XML.
 */
package com.soldanex.orders.notaFiscal;

import br.com.soldanex.notasFiscais.NotaFiscalNFe;

import java.io.Serializable;

public class BNNotaFiscalNFe implements NotaFiscalNFe, Serializable {
	
	private String RESPONSAVEL = "";
	private String MODELO_DANFE	= "";
	private String VERSAO_SISTEMA = "";
	private String CHAVE_ACESSO = "";
	/**
	 * XML and CANCELAMENTO_XML hold whole documents as text; this class neither parses nor checks
	 * them.
	 */
	private String XML = "";
	private String PROTOCOLO = "";
	/**
	 * The date fields are plain strings, so their format is whatever the caller stored.
	 */
	private String PROTOCOLO_DATA = "";
	private String CONTINGENCIA_DATA = "";
	private String CONTINGENCIA_JUSTIFICATIVA = "";
	/**
	 * STATUS is free text defaulting to empty; no method here restricts it or moves it between
	 * values.
	 */
	private String STATUS = ""; 
	private String CANCELAMENTO_XML = "";
	private String CANCELAMENTO_PROTOCOLO_DATA = "";
	
	public String getRESPONSAVEL() {
		return RESPONSAVEL;
	}
	public void setRESPONSAVEL(String responsavel) {
		RESPONSAVEL = responsavel;
	}
	
	public String getMODELO_DANFE() {
		return MODELO_DANFE;
	}
	public void setMODELO_DANFE(String modelo_danfe) {
		MODELO_DANFE = modelo_danfe;
	}	

	public String getVERSAO_SISTEMA() {
		return VERSAO_SISTEMA;
	}
	public void setVERSAO_SISTEMA(String versao_sistema) {
		VERSAO_SISTEMA = versao_sistema;
	}	
	
	public String getCHAVE_ACESSO() {
		return CHAVE_ACESSO;
	}
	public void setCHAVE_ACESSO(String chave_acesso) {
		CHAVE_ACESSO = chave_acesso;
	}
	
	public String getXML() {
		return XML;
	}
	public void setXML(String xml) {
		XML = xml;
	}
	
	@Override
	public String getPROTOCOLO() {
		return PROTOCOLO;
	}

	@Override
	public void setPROTOCOLO(String protocolo) {
		PROTOCOLO = protocolo;
	}
	
	public String getPROTOCOLO_DATA() {
		return PROTOCOLO_DATA;
	}
	
	public void setPROTOCOLO_DATA(String protocolo_data) {
		PROTOCOLO_DATA = protocolo_data;
	}
	
	public String getCONTINGENCIA_DATA() {
		return CONTINGENCIA_DATA;
	}

	public void setCONTINGENCIA_DATA(String contingencia_data) {
		CONTINGENCIA_DATA = contingencia_data;
	}

	@Override
	public String getCONTINGENCIA_JUSTIFICATIVA() {
		return CONTINGENCIA_JUSTIFICATIVA;
	}

	@Override
	public void setCONTINGENCIA_JUSTIFICATIVA(String contingencia_justificativa) {
		CONTINGENCIA_JUSTIFICATIVA = contingencia_justificativa;
	}

	public String getCANCELAMENTO_XML() {
		return CANCELAMENTO_XML;
	}

	public void setCANCELAMENTO_XML(String cancelamento_xml) {
		CANCELAMENTO_XML = cancelamento_xml;
	}

	public String getCANCELAMENTO_PROTOCOLO_DATA() {
		return CANCELAMENTO_PROTOCOLO_DATA;
	}

	public void setCANCELAMENTO_PROTOCOLO_DATA(String cancelamento_protocolo_data) {
		CANCELAMENTO_PROTOCOLO_DATA = cancelamento_protocolo_data;
	}

	public String getSTATUS() {
		return STATUS;
	}

	public void setSTATUS(String STATUS) {
		this.STATUS = STATUS;
	}

}
