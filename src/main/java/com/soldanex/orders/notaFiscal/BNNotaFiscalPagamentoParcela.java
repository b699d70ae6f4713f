/*
 * Holds one installment as three strings, number, due date and value, each defaulting to empty;
 * BNNotaFiscalPagamento.getVALOR reads VALOR from each installment in its list and sums them.
 */
package com.soldanex.orders.notaFiscal;

import br.com.soldanex.notasFiscais.NotaFiscalPagamentoParcela;

import com.soldanex.orders.shared.BNBase;

public class BNNotaFiscalPagamentoParcela extends BNBase implements NotaFiscalPagamentoParcela {
	
	private String NUMERO = "";
	private String DATA_VENCIMENTO = "";
	private String VALOR = "";

	@Override
	public String getNUMERO() {
		return NUMERO;
	}
	public void setNUMERO(String numero) {
		NUMERO = numero;
	}
	
	
	@Override
	public String getDATA_VENCIMENTO() {
		return DATA_VENCIMENTO;
	}
	public void setDATA_VENCIMENTO(String data) {
		DATA_VENCIMENTO = data;
	}
	
	@Override
	public String getVALOR() {
		return VALOR;
	}
	public void setVALOR(String VALOR) {
		this.VALOR = VALOR;
	}
}
