package com.soldanex.orders.trademarketing;

import com.soldanex.orders.shared.BNBase;

/** Questionário (tarefa de visita); OBRIGATORIO = "S" exige resposta antes de finalizar o atendimento. */
public class BNAtendimentoQuestionario extends BNBase {
    private String DESCRICAO = "";
    private String OBRIGATORIO = "N";

    public String getDESCRICAO() {
        return DESCRICAO;
    }

    public void setDESCRICAO(String valor) {
        DESCRICAO = valor;
    }

    public String getOBRIGATORIO() {
        return OBRIGATORIO;
    }

    public void setOBRIGATORIO(String valor) {
        OBRIGATORIO = valor;
    }
}
