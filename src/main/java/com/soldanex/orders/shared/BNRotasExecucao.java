/*
 * Run of a route, with start and end dates kept as strings.
 */
package com.soldanex.orders.shared;

public class BNRotasExecucao  extends BNBase{
	
	/**
	 * Field initializers run before this body, so ROTA ends up as a new BNRotas rather than the
	 * null written below.
	 */
	public BNRotasExecucao(){
		ROTA = new BNRotas();
	}

	private BNRotas ROTA 	= null;
	private String DATA_INICIO 	= "";
	private String DATA_FIM 		= "";
	
	public BNRotas getROTA() {
		return ROTA;
	}
	public void setROTA(BNRotas rOTA) {
		ROTA = rOTA;
	}
	public String getDATA_INICIO() {
		return DATA_INICIO;
	}
	public void setDATA_INICIO(String dATA_INICIO) {
		DATA_INICIO = dATA_INICIO;
	}
	public String getDATA_FIM() {
		return DATA_FIM;
	}
	public void setDATA_FIM(String dATA_FIM) {
		DATA_FIM = dATA_FIM;
	}

}
