/*
 * Route with name, duration and order kept as strings, sortable by order, then duration, then
 * name.
 */
package com.soldanex.orders.shared;

import br.com.soldanex.utils.BigDecimalEx;

public class BNRotas extends BNBase implements Comparable<BNRotas>{
	private String NOME 		= "";
	private String DURACAO 		= "";
	private String ORDEM 		= "";
	
	public String getNOME() {
		return NOME;
	}
	public void setNOME(String nOME) {
		NOME = nOME;
	}
	public String getDURACAO() {
		return DURACAO;
	}
	public void setDURACAO(String dURACAO) {
		DURACAO = dURACAO;
	}
	public String getORDEM() {
		return ORDEM;
	}
	public void setORDEM(String oRDEM) {
		ORDEM = oRDEM;
	}
	@Override
	public int compareTo(BNRotas another) {
		// A blank order or duration is compared as 99999, so a route with ORDEM "" and one with
		// ORDEM "99999" go on to the duration check; non-blank text is parsed by BigDecimalEx.
		BigDecimalEx vlOrdInt	= getORDEM().isEmpty() 			  ? new BigDecimalEx(99999) : new BigDecimalEx(getORDEM());
		BigDecimalEx vlOrdAnt	= another.getORDEM().isEmpty() 	  ? new BigDecimalEx(99999) : new BigDecimalEx(another.getORDEM());
		BigDecimalEx vlDurInt	= getDURACAO().isEmpty() 		  ? new BigDecimalEx(99999) : new BigDecimalEx(getDURACAO());
		BigDecimalEx vlDurAnt	= another.getDURACAO().isEmpty()  ? new BigDecimalEx(99999) : new BigDecimalEx(another.getDURACAO());
		
		// The numeric branches return only 1 or -1, never 0; a result of 0 needs equal order,
		// equal duration and equal NOME.
		if (vlOrdInt.igualA(vlOrdAnt)){
			return !vlDurInt.igualA(vlDurAnt) 
					? (!vlDurInt.menorQue(vlDurAnt) ? 1 : -1)
					: getNOME().compareTo(another.getNOME());
		} else {
			return !vlOrdInt.menorQue(vlOrdAnt) ? 1 : -1;
		}
	}
}
