package com.soldanex.orders.trademarketing;

import com.soldanex.orders.shared.BNBase;

/** Resposta de uma questão no atendimento: texto digitado ou CODIGO da opção escolhida. */
public class BNAtendimentoQuestionarioItem extends BNBase {
    /**
     * Starts empty rather than null, whether it will hold typed text or an option CODIGO.
     */
    private String DADOS_COLETADOS = "";

    public String getDADOS_COLETADOS() {
        return DADOS_COLETADOS;
    }

    public void setDADOS_COLETADOS(String valor) {
        DADOS_COLETADOS = valor;
    }
}
