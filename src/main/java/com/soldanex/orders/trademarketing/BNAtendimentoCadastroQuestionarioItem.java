package com.soldanex.orders.trademarketing;

import com.soldanex.orders.shared.BNBase;

import java.util.ArrayList;

/** Uma questão do questionário (TIPO_DADOS "1" = texto livre, senão escolha entre OPCOES) e a resposta dada (ITEM). */
public class BNAtendimentoCadastroQuestionarioItem extends BNBase {
    private String DESCRICAO = "";
    /**
     * Defaults to "1", so a question built without a type is a free-text one.
     */
    private String TIPO_DADOS = "1";
    private ArrayList<BNAtendimentoCadastroQuestionarioItemOpcao> OPCOES = new ArrayList<>();
    /**
     * Starts with an empty answer object, so getITEM is non-null unless setITEM is given null.
     */
    private BNAtendimentoQuestionarioItem ITEM = new BNAtendimentoQuestionarioItem();

    public String getDESCRICAO() {
        return DESCRICAO;
    }

    public void setDESCRICAO(String valor) {
        DESCRICAO = valor;
    }

    public String getTIPO_DADOS() {
        return TIPO_DADOS;
    }

    public void setTIPO_DADOS(String valor) {
        TIPO_DADOS = valor;
    }

    public ArrayList<BNAtendimentoCadastroQuestionarioItemOpcao> getOPCOES() {
        return OPCOES;
    }

    public void setOPCOES(ArrayList<BNAtendimentoCadastroQuestionarioItemOpcao> lista) {
        OPCOES = lista;
    }

    public BNAtendimentoQuestionarioItem getITEM() {
        return ITEM;
    }

    public void setITEM(BNAtendimentoQuestionarioItem item) {
        ITEM = item;
    }
}
