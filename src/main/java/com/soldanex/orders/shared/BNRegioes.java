/*
 * Holds a region's name and free-text note on top of BNBase; both start as empty strings rather
 * than null.
 */
package com.soldanex.orders.shared;

public class BNRegioes extends BNBase{

	private String NOME = "";
	private String OBSERVACAO = "";

	public String getNOME() {
		return NOME;
	}
	public void setNOME(String nOME) {
		NOME = nOME;
	}
	public String getOBSERVACAO() {
		return OBSERVACAO;
	}
	public void setOBSERVACAO(String oBSERVACAO) {
		OBSERVACAO = oBSERVACAO;
	}

}
