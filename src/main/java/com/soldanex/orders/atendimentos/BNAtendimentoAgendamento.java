package com.soldanex.orders.atendimentos;

import com.soldanex.orders.shared.BNBase;
import com.soldanex.orders.shared.BNPessoa;

/**
 * Fields start as "" and a fresh BNPessoa, so getters return null only after a setter stores null.
 */
public class BNAtendimentoAgendamento extends BNBase {
    private String ATENDIMENTO = "";
    private String CLIENTE = "";
    private String DESCRICAO = "";
    private String DATA = "";
    private String ATENDIMENTO_REALIZADO = "";
    /**
     * The client's details sit alongside the CLIENTE field.
     */
    private BNPessoa DADOS_CLIENTE = new BNPessoa();

    public String getCLIENTE() {
        return CLIENTE;
    }

    public void setCLIENTE(String CLIENTE) {
        this.CLIENTE = CLIENTE;
    }

    public String getDESCRICAO() {
        return DESCRICAO;
    }

    public void setDESCRICAO(String DESCRICAO) {
        this.DESCRICAO = DESCRICAO;
    }

    public String getDATA() {
        return DATA;
    }

    public void setDATA(String DATA) { this.DATA = DATA; }

    public String getATENDIMENTO() { return ATENDIMENTO; }

    public void setATENDIMENTO(String ATENDIMENTO) { this.ATENDIMENTO = ATENDIMENTO; }

    public BNPessoa getDADOS_CLIENTE() {
        return DADOS_CLIENTE;
    }

    public void setDADOS_CLIENTE(BNPessoa DADOS_CLIENTE) {
        this.DADOS_CLIENTE = DADOS_CLIENTE;
    }

    public String getATENDIMENTO_REALIZADO() {
        return ATENDIMENTO_REALIZADO;
    }

    public void setATENDIMENTO_REALIZADO(String ATENDIMENTO_REALIZADO) {
        this.ATENDIMENTO_REALIZADO = ATENDIMENTO_REALIZADO;
    }
}
