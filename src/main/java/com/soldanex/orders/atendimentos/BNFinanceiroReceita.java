/*
 * Models one installment of a receivable: its atendimento, payment and installment keys, due and
 * payment dates, and several amounts held as text. Amounts default to "0.00" and
 * RECEBIMENTO_FUTURO defaults to "S". getVALOR is the only accessor that changes data on the way
 * out, passing the stored amount through BigDecimalEx.arredondar(2). The reference and transaction
 * lists are exposed as live lists.
 */
package com.soldanex.orders.atendimentos;

import br.com.soldanex.utils.BigDecimalEx;

import com.soldanex.orders.shared.BNBase;
import com.soldanex.orders.shared.BNFinanceiroReceitaReferencia;
import com.soldanex.orders.shared.BNFinanceiroReceitaTransacao;

import java.util.ArrayList;

public class BNFinanceiroReceita extends BNBase {
	
	
	private String ATENDIMENTO = "";
	private String PAGAMENTO = "";
	private String PARCELA = "";
	/**
	 * Due date text; DatePickerParcelasFragment reads and writes it in yyyy-MM-dd form.
	 */
	private String DATA_VENCIMENTO = "";
	private String DATA_PAGAMENTO = "";
	/**
	 * Amounts start as "0.00" rather than empty, so a new installment reads as zero.
	 */
	private String VALOR = "0.00";
	private String VALOR_PAGO = "0.00";
	private String VALOR_LIQUIDADO = "0.00";
	private String VALOR_ACESSORIO = "0.00";
	/**
	 * Starts as "S"; the setter accepts any text without checking it.
	 */
	private String RECEBIMENTO_FUTURO = "S";
	private String OBSERVACAO = "0.00";

    /**
     * Both lists start empty and are returned by reference, so adding to a getter's result changes
     * this installment.
     */
    private ArrayList<BNFinanceiroReceitaReferencia> REFERENCIAS = new ArrayList<>();
    private ArrayList<BNFinanceiroReceitaTransacao> TRANSACOES = new ArrayList<>();


    public String getPARCELA() {
		return PARCELA;
	}
	public void setPARCELA(String parcela) {
		PARCELA = parcela;
	}	
	public String getATENDIMENTO() {
		return ATENDIMENTO;
	}
	public void setATENDIMENTO(String atendimento) {
		ATENDIMENTO = atendimento;
	}	
	public String getPAGAMENTO() {
		return PAGAMENTO;
	}
	public void setPAGAMENTO(String pagamento) {
		PAGAMENTO = pagamento;
	}
	/**
	 * Each read wraps VALOR in BigDecimalEx, applies arredondar(2) and returns its text, while
	 * setVALOR keeps the raw text. So getVALOR can differ from what was set, unlike the other
	 * amount getters, which return their text unchanged.
	 */
	public String getVALOR() {
		return new BigDecimalEx(VALOR).arredondar(2).toString();
	}
	public void setVALOR(String valor) {
		VALOR = valor;
	}
	public String getDATA_PAGAMENTO() {
		return DATA_PAGAMENTO;
	}
	public void setDATA_PAGAMENTO(String dataPagamento) {
		DATA_PAGAMENTO = dataPagamento;
	}
	public String getDATA_VENCIMENTO() {
		return DATA_VENCIMENTO;
	}
	public void setDATA_VENCIMENTO(String dataVencimento) {
		DATA_VENCIMENTO = dataVencimento;
	}
	public String getVALOR_PAGO() {
		return VALOR_PAGO;
	}
	public void setVALOR_PAGO(String valorPago) {
		VALOR_PAGO = valorPago;
	}
	public String getVALOR_LIQUIDADO() {
		return VALOR_LIQUIDADO;
	}
	public void setVALOR_LIQUIDADO(String valorLiquidado) {
		VALOR_LIQUIDADO = valorLiquidado;
	}
	public String getVALOR_ACESSORIO() {
		return VALOR_ACESSORIO;
	}
	public void setVALOR_ACESSORIO(String valorAcessorio) {
		VALOR_ACESSORIO = valorAcessorio;
	}
	public String getRECEBIMENTO_FUTURO() {
		return RECEBIMENTO_FUTURO;
	}
	public void setRECEBIMENTO_FUTURO(String recebimentoFuturo) {
		RECEBIMENTO_FUTURO = recebimentoFuturo;
	}
	public String getOBSERVACAO() {
		return OBSERVACAO;
	}
	public void setOBSERVACAO(String observacao) {
		OBSERVACAO = observacao;
	}
	public ArrayList<BNFinanceiroReceitaReferencia> getREFERENCIAS() {
		return REFERENCIAS;
	}
	public void setREFERENCIAS(ArrayList<BNFinanceiroReceitaReferencia> referencias) {
		REFERENCIAS = referencias;
	}
	public ArrayList<BNFinanceiroReceitaTransacao> getTRANSACOES() {
		return TRANSACOES;
	}
	public void setTRANSACOES(ArrayList<BNFinanceiroReceitaTransacao> transacoes) {
		TRANSACOES = transacoes;
	}
	
	
}
