/*
 * Serializable record that ties a received amount to the RECEITA, ATENDIMENTO, PAGAMENTO and
 * PARCELA texts. It also keeps the client, dates and amounts, all as strings with plain get/set
 * pairs.
 */
package com.soldanex.orders.atendimentos;

import java.io.Serializable;

/**
 * Java serialization covers every field, and all of them are String.
 */
public class BNAtendimentoRecebimento implements Serializable {

    private String RECEITA = "";
    private String ATENDIMENTO = "";
    private String PAGAMENTO = "";
    private String PARCELA = "";
    private String CLIENTE = "";
    private String DATA = "";
    private String DATA_VENCIMENTO = "";
    /**
     * The two amount fields start as "0.00", so a new object reads as zero. TOTAL_RECEBIDO and the
     * key and date fields start empty. Setters store any text they get, with no parsing or
     * rounding.
     */
    private String VALOR = "0.00";
    private String VALOR_RECEBIDO = "0.00";
    private String TOTAL_RECEBIDO = "";

    public String getATENDIMENTO() {
        return ATENDIMENTO;
    }

    public void setATENDIMENTO(String atendimento) {
        ATENDIMENTO = atendimento;
    }

    public String getPARCELA() {
        return PARCELA;
    }

    public void setPARCELA(String parcela) {
        PARCELA = parcela;
    }

    public String getVALOR() {
        return VALOR;
    }

    public void setVALOR(String valor) {
        VALOR = valor;
    }

    public String getPAGAMENTO() {
        return PAGAMENTO;
    }

    public void setPAGAMENTO(String pagamento) {
        PAGAMENTO = pagamento;
    }

    public String getCLIENTE() {
        return CLIENTE;
    }

    public void setCLIENTE(String cliente) {
        CLIENTE = cliente;
    }

    public String getDATA() {
        return DATA;
    }

    public void setDATA(String data) {
        DATA = data;
    }

    public String getDATA_VENCIMENTO() {
        return DATA_VENCIMENTO;
    }

    public void setDATA_VENCIMENTO(String dataVencimento) {
        DATA_VENCIMENTO = dataVencimento;
    }

    public String getVALOR_RECEBIDO() {
        return VALOR_RECEBIDO;
    }

    public void setVALOR_RECEBIDO(String valorRecebido) {
        VALOR_RECEBIDO = valorRecebido;
    }

    public String getRECEITA() {
        return RECEITA;
    }

    public void setRECEITA(String receita) {
        RECEITA = receita;
    }

    public String getTOTAL_RECEBIDO() {
        return TOTAL_RECEBIDO;
    }

    public void setTOTAL_RECEBIDO(String totalRecebido) {
        TOTAL_RECEBIDO = totalRecebido;
    }
}
