/*
 * Describes one payment of a fiscal note: the means and condition of payment, card details and a
 * list of installments. getVALOR derives the payment amount by summing the installment values each
 * time it is called, so the amount tracks PARCELAS and has no field or setter of its own. The list
 * is created empty with the object and exposed by reference for callers to fill.
 */
package com.soldanex.orders.notaFiscal;

import br.com.soldanex.notasFiscais.NotaFiscalPagamento;
import br.com.soldanex.utils.BigDecimalEx;

import com.soldanex.orders.shared.BNBase;

import java.util.ArrayList;

public class BNNotaFiscalPagamento extends BNBase implements NotaFiscalPagamento {

	private String MEIO_PAGAMENTO = "";
	private String MEIO_PAGAMENTO_TIPO = "";
	private String CONDICAO_PAGAMENTO = "";
	private String CONDICAO_PAGAMENTO_NOME = "";
	private String CONDICAO_PAGAMENTO_DAUERADM = "";
	private String CARTAO_TIPO = "";
	private String CARTAO_BANDEIRA = "";
	private ArrayList<BNNotaFiscalPagamentoParcela> PARCELAS = new ArrayList<BNNotaFiscalPagamentoParcela>();

	@Override
	public String getMEIO_PAGAMENTO() {
		return MEIO_PAGAMENTO;
	}
	public void setMEIO_PAGAMENTO(String mEIO_PAGAMENTO) {
		MEIO_PAGAMENTO = mEIO_PAGAMENTO;
	}


	@Override
	public String getMEIO_PAGAMENTO_TIPO() {
		return MEIO_PAGAMENTO_TIPO;
	}
	public void setMEIO_PAGAMENTO_TIPO(String mEIO_PAGAMENTO_TIPO) {
		MEIO_PAGAMENTO_TIPO = mEIO_PAGAMENTO_TIPO;
	}

	@Override
	public String getCONDICAO_PAGAMENTO() {
		return CONDICAO_PAGAMENTO;
	}
	public void setCONDICAO_PAGAMENTO(String cONDICAO_PAGAMENTO) {
		CONDICAO_PAGAMENTO = cONDICAO_PAGAMENTO;
	}


	@Override
	public String getCONDICAO_PAGAMENTO_NOME() {
		return CONDICAO_PAGAMENTO_NOME;
	}
	public void setCONDICAO_PAGAMENTO_NOME(String cONDICAO_PAGAMENTO_NOME) {
		CONDICAO_PAGAMENTO_NOME = cONDICAO_PAGAMENTO_NOME;
	}


	@Override
	public String getCONDICAO_PAGAMENTO_DAUERADM() {
		return CONDICAO_PAGAMENTO_DAUERADM;
	}

	@Override
	public String getCARTAO_TIPO() {
		return CARTAO_TIPO;
	}

	public String getCARTAO_BANDEIRA() {
		return CARTAO_BANDEIRA;
	}

	public void setCARTAO_TIPO(String cARTAO_TIPO) {
		CARTAO_TIPO = cARTAO_TIPO;
	}
	public void setCARTAO_BANDEIRA(String cARTAO_BANDEIRA) {
		CARTAO_BANDEIRA = cARTAO_BANDEIRA;
	}
	
	@Override
	public String getVALOR() {
		// Starting from zero means an empty PARCELAS yields the rounded zero; each installment's
		// string VALOR goes straight to add, so parsing it rests with BigDecimalEx.
		BigDecimalEx total = new BigDecimalEx(0);
		for(BNNotaFiscalPagamentoParcela parcela: PARCELAS){
			total = total.add(parcela.getVALOR());
		}
		return total.arredondar().toString();
	}

	public void setCONDICAO_PAGAMENTO_DAUERADM(String cONDICAO_PAGAMENTO_DAUERADM) {
		CONDICAO_PAGAMENTO_DAUERADM = cONDICAO_PAGAMENTO_DAUERADM;
	}

	/**
	 * Returns the live list, not a copy; adding installments here is how the total from getVALOR
	 * grows.
	 */
	@Override
	public ArrayList<BNNotaFiscalPagamentoParcela> getPARCELAS() {
		return PARCELAS;
	}

}
