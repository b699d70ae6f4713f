/*
 * Describes an atendimento type. TIPO holds the code, matched against the static codes "1" to "6".
 * The description is resolved as an Android string resource name when possible, and the object
 * also carries a default note and a transport flag that starts as "N".
 */
package com.soldanex.orders.atendimentos;

import android.content.Context;

import com.soldanex.orders.shared.BNBase;

public class BNAtendimentoTipo extends BNBase {

	/**
	 * Type codes are compared by equals against TIPO; isProntaEntrega tests for "5".
	 */
	public static String PEDIDO = "1";
	public static String ORCAMENTO = "2";
	public static String ENCOMENDA = "3";
	public static String VISITA = "4";
	public static String PRONTA_ENTREGA = "5";
	public static String DEVOLUCAO = "6";
	
	private String TIPO = "";
	private String DESCRICAO = "";
	private String OBSERVACAO_PADRAO = "";
	private String UTILIZAR_TRANSPORTE = "N";
	
	public String getTIPO() {
		return TIPO;
	}
	public void setTIPO(String tipo) {
		TIPO = tipo;
	}
	/**
	 * Treats DESCRICAO as a string-resource name in this app's package. getIdentifier gives 0 when
	 * no such resource exists, getString(0) then throws, and the catch returns the raw DESCRICAO
	 * text instead.
	 */
	public String getDESCRICAO(Context context) {
		String descricao;
		try {
			descricao = context.getString(context.getResources().getIdentifier(DESCRICAO, "string", context.getPackageName()));
		} catch (Exception e) {
			descricao = DESCRICAO;
		}
		return descricao;
	}
	public void setDESCRICAO(String descricao) {
		DESCRICAO = descricao;
	}
	public String getOBSERVACAO_PADRAO() {
		return OBSERVACAO_PADRAO;
	}
	public void setOBSERVACAO_PADRAO(String observacaoPadrao) {
		OBSERVACAO_PADRAO = observacaoPadrao;
	}
	public boolean isProntaEntrega() {
		return isProntaEntrega(TIPO);
	}
	/**
	 * Calls equals on the constant, so a null tipo gives false instead of throwing.
	 */
	public static boolean isProntaEntrega(String tipo) {
		return PRONTA_ENTREGA.equals(tipo);
	}
	public String getUTILIZAR_TRANSPORTE() {
		return UTILIZAR_TRANSPORTE;
	}
	public void setUTILIZAR_TRANSPORTE(String utilizarTransporte) {
		UTILIZAR_TRANSPORTE = utilizarTransporte;
	}
}
