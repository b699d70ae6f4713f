/*
 * Price table carrying only a name, empty by default, over BNBase.
 */
package com.soldanex.orders.shared;

public class BNTabelaPreco extends BNBase{

	private String NOME 					= "";
	
	public String getNOME() {
		return NOME;
	}
	public void setNOME(String nOME) {
		NOME = nOME;
	}

}
