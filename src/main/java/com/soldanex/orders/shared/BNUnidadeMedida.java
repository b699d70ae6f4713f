/*
 * Unit of measure with abbreviation, name, fractional-quantity flag and decimal places; the name
 * can be resolved through an Android string resource.
 */
package com.soldanex.orders.shared;

import android.content.Context;

public class BNUnidadeMedida extends BNBase{

	private String SIGLA = "";
	private String NOME = "";
	/**
	 * Starts as "N" and decimal places start at 0; CASAS_DECIMAIS is a boxed Integer, so its
	 * setter accepts null.
	 */
	private String QUANTIDADE_FRACIONADA = "N";
	private Integer CASAS_DECIMAIS = 0;

	public String getSIGLA() {
		return SIGLA;
	}
	public void setSIGLA(String sIGLA) {
		SIGLA = sIGLA;
	}
	public String getNOME() {
		return NOME;
	}
	public void setNOME(String nOME) {
		NOME = nOME;
	}
	/**
	 * Looks up a string resource named by NOME; a missing resource or any other exception returns
	 * NOME as stored.
	 */
	public String getNOME(Context ctx) {
		try {
			return ctx.getString(ctx.getResources().getIdentifier(this.NOME, "string", ctx.getPackageName()));
		} catch (Exception e) {
			return this.NOME;
		}
	}
	public String getQUANTIDADE_FRACIONADA() {
		return QUANTIDADE_FRACIONADA;
	}
	public void setQUANTIDADE_FRACIONADA(String qUANTIDADE_FRACIONADA) {
		QUANTIDADE_FRACIONADA = qUANTIDADE_FRACIONADA;
	}
	public Integer getCASAS_DECIMAIS() {
		return CASAS_DECIMAIS;
	}

	public void setCASAS_DECIMAIS(Integer cASAS_DECIMAIS) {
		CASAS_DECIMAIS = cASAS_DECIMAIS;
	}

}
