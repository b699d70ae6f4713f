/*
 * Serializable record of a relationship's code, name, type and required-document value, all empty
 * strings by default; its name can also be shown through an Android string resource.
 */
package com.soldanex.orders.shared;

import android.content.Context;

import java.io.Serializable;

public class BNRelacionamento implements Serializable{
	
	private String CODIGO = "";
	private String NOME = "";
	private String TIPO = "";
	private String DOCUMENTO_OBRIGATORIO = "";
	
	public String getCODIGO() {
		return CODIGO;
	}
	public void setCODIGO(String cODIGO) {
		CODIGO = cODIGO;
	}
	public String getNOME() {
		return NOME;
	}
	public void setNOME(String nOME) {
		NOME = nOME;
	}

	/**
	 * Treats NOME as the name of a string resource in the app package; if no such resource exists
	 * or the lookup throws, the raw NOME is returned.
	 */
	public String getNOME(Context ctx) {
		try {
			return ctx.getString(ctx.getResources().getIdentifier(this.NOME, "string", ctx.getPackageName()));
		} catch (Exception e) {
			return this.NOME;
		}
	}
	public String getTIPO() {
		return TIPO;
	}
	public void setTIPO(String tIPO) {
		TIPO = tIPO;
	}
	public String getDOCUMENTO_OBRIGATORIO() {
		return DOCUMENTO_OBRIGATORIO;
	}
	public void setDOCUMENTO_OBRIGATORIO(String dOCUMENTO_OBRIGATORIO) {
		DOCUMENTO_OBRIGATORIO = dOCUMENTO_OBRIGATORIO;
	}
}
