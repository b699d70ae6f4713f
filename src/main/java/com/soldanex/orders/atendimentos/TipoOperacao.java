/*
 * Pairs each service operation with the one-letter code that is stored and sent, and with a string
 * resource for display. getUsandoCodigo maps a code back to its constant.
 */
package com.soldanex.orders.atendimentos;

import com.soldanex.orders.R;

/**
 * Operação do atendimento, gravada com um caractere em BNAtendimento.TIPO_OPERACAO
 * (e enviada às impressoras na tag "tipoOperacao").
 */
public enum TipoOperacao {
    OPERACAO_VENDA("V", R.string.venda),
    OPERACAO_BONIFICACAO("B", R.string.bonificacao),
    OPERACAO_CONSIGNACAO("C", R.string.consignacao),
    OPERACAO_COMODATO("M", R.string.comodato),
    OPERACAO_DEVOLUCAO("D", R.string.devolucao),
    OPERACAO_DEVOLUCAO_AVARIA("A", R.string.devolucao_avaria),
    OPERACAO_DEVOLUCAO_COMODATO("R", R.string.devolucao_comodato),
    ACERTO_CONSIGNACAO("T", R.string.acerto_consignacao);

    private final String tipo;
    /**
     * A string resource id, not the text; resolve it with a Context.
     */
    private final int nome; // o nome exibido ao vendedor

    TipoOperacao(String tipo, int nome) {
        this.tipo = tipo;
        this.nome = nome;
    }

    public String getTipo() {
        return tipo;
    }

    public int getNome() {
        return nome;
    }

    /**
     * A linear search over the constants comparing codes: "M" gives OPERACAO_COMODATO, while an
     * unknown or null code gives null.
     */
    public static TipoOperacao getUsandoCodigo(String codigo) {
        for (TipoOperacao value : values()) {
            if (value.tipo.equals(codigo)) {
                return value;
            }
        }
        return null;
    }
}
