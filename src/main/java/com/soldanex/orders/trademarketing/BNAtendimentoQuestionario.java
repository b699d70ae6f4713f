package com.soldanex.orders.trademarketing;

import com.soldanex.orders.shared.BNBase;

/** Questionário (tarefa de visita); OBRIGATORIO = "S" exige resposta antes de finalizar o atendimento. */
public class BNAtendimentoQuestionario extends BNBase {
    private String DESCRICAO = "";
    /**
     * Only "S" makes the questionnaire mandatory; the default "N" leaves a new one optional.
     */
    private String OBRIGATORIO = "N";
    private String ATENDIMENTO = ""; // atendimento em que foi respondido (vazio no cadastro do questionário)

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

    public String getATENDIMENTO() {
        return ATENDIMENTO;
    }

    public void setATENDIMENTO(String valor) {
        ATENDIMENTO = valor;
    }
}
