/*
 * Holds a payment record that points to an atendimento through the ATENDIMENTO text. It keeps the
 * payment method and condition each as a code plus a display text, and adds an amount and a
 * charges amount. Every text field starts as an empty string, so getters return "" rather than
 * null unless a setter stores null. The additional-information object starts null and goes through
 * Gson via InformacoesAdicionaisAdapter. The RECEITAS list carries BNFinanceiroReceita
 * installments.
 */
package com.soldanex.orders.atendimentos;

import br.com.soldanex.atendimentos.AtendimentoPagamento;

import com.soldanex.orders.shared.BNBase;
import com.google.gson.annotations.JsonAdapter;

import java.util.ArrayList;

public class BNAtendimentoPagamento extends BNBase implements AtendimentoPagamento {

    /**
     * All text fields default to "" and the setters store whatever they receive, with no trimming,
     * parsing or checks.
     */
    private String ATENDIMENTO = "";
    private String MEIO_PAGAMENTO = "";
    private String MEIO_PAGAMENTO_TIPO = "";
    private String MEIO_PAGAMENTO_EXIBICAO = "";
    private String CONDICAO_PAGAMENTO = "";
    private String CONDICAO_PAGAMENTO_EXIBICAO = "";
    private String CONDICAO_PAGAMENTO_DAUERADM = "";
    private String VALOR = "";
    private String VALOR_ENCARGOS = "";

    /**
     * Gson writes and reads this field with InformacoesAdicionaisAdapter instead of its default
     * reflection; the field stays null until it is set or parsed.
     */
    @JsonAdapter(InformacoesAdicionaisAdapter.class)
    private BNPagamentoInformacoesAdicionais INFORMACOES_ADICIONAIS;
    /**
     * Starts as an empty list, and the getter hands out this same list, so callers that add to it
     * change this object; the setter swaps the reference, null included.
     */
    private ArrayList<BNFinanceiroReceita> RECEITAS = new ArrayList<>();

    @Override
    public String getMEIO_PAGAMENTO() {
        return MEIO_PAGAMENTO;
    }

    public void setMEIO_PAGAMENTO(String meioPagamento) {
        MEIO_PAGAMENTO = meioPagamento;
    }

    public String getMEIO_PAGAMENTO_TIPO() {
        return MEIO_PAGAMENTO_TIPO;
    }

    public void setMEIO_PAGAMENTO_TIPO(String meioPagamentoTipo) {
        MEIO_PAGAMENTO_TIPO = meioPagamentoTipo;
    }

    public String getMEIO_PAGAMENTO_EXIBICAO() {
        return MEIO_PAGAMENTO_EXIBICAO;
    }

    public void setMEIO_PAGAMENTO_EXIBICAO(String meioPagamentoExibicao) {
        MEIO_PAGAMENTO_EXIBICAO = meioPagamentoExibicao;
    }

    @Override
    public String getCONDICAO_PAGAMENTO() {
        return CONDICAO_PAGAMENTO;
    }

    public void setCONDICAO_PAGAMENTO(String condicaoPagamento) {
        CONDICAO_PAGAMENTO = condicaoPagamento;
    }

    public String getCONDICAO_PAGAMENTO_EXIBICAO() {
        return CONDICAO_PAGAMENTO_EXIBICAO;
    }

    public void setCONDICAO_PAGAMENTO_EXIBICAO(String condicaoPagamentoExibicao) {
        CONDICAO_PAGAMENTO_EXIBICAO = condicaoPagamentoExibicao;
    }

    public String getCONDICAO_PAGAMENTO_DAUERADM() {
        return CONDICAO_PAGAMENTO_DAUERADM;
    }

    public void setCONDICAO_PAGAMENTO_DAUERADM(String condicaoPagamentoDaueradm) {
        CONDICAO_PAGAMENTO_DAUERADM = condicaoPagamentoDaueradm;
    }

    public String getVALOR() {
        return VALOR;
    }

    public void setVALOR(String valor) {
        VALOR = valor;
    }

    public ArrayList<BNFinanceiroReceita> getRECEITAS() {
        return RECEITAS;
    }

    public void setRECEITAS(ArrayList<BNFinanceiroReceita> receitas) {
        RECEITAS = receitas;
    }

    public String getATENDIMENTO() {
        return ATENDIMENTO;
    }

    public void setATENDIMENTO(String atendimento) {
        ATENDIMENTO = atendimento;
    }

    public BNPagamentoInformacoesAdicionais getINFORMACOES_ADICIONAIS() {
        return INFORMACOES_ADICIONAIS;
    }

    public void setINFORMACOES_ADICIONAIS(BNPagamentoInformacoesAdicionais INFORMACOES_ADICIONAIS) {
        this.INFORMACOES_ADICIONAIS = INFORMACOES_ADICIONAIS;
    }

    public String getVALOR_ENCARGOS() {
        return VALOR_ENCARGOS;
    }

    public void setVALOR_ENCARGOS(String VALOR_ENCARGOS) {
        this.VALOR_ENCARGOS = VALOR_ENCARGOS;
    }
}
