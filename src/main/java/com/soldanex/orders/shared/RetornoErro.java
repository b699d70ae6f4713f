/*
 * Carries a single error message, null until set.
 */
package com.soldanex.orders.shared;

public class RetornoErro {
	private String MENSAGEM;

	public String getMENSAGEM() {
		return MENSAGEM;
	}

	public void setMENSAGEM(String mENSAGEM) {
		MENSAGEM = mENSAGEM;
	}
	
}
