package com.soldanex.orders.trademarketing;

import com.soldanex.orders.shared.BNBase;

/** Opção de resposta de uma questão; a resposta escolhida guarda o CODIGO da opção. */
public class BNAtendimentoCadastroQuestionarioItemOpcao extends BNBase {
    /**
     * Text shown for the option; starts empty rather than null.
     */
    private String DESCRICAO = "";

    public String getDESCRICAO() {
        return DESCRICAO;
    }

    public void setDESCRICAO(String valor) {
        DESCRICAO = valor;
    }
}
