package com.soldanex.orders.atendimentos;

/**
 * Operação do atendimento, gravada com um caractere em BNAtendimento.TIPO_OPERACAO
 * (e enviada às impressoras na tag "tipoOperacao").
 */
public enum TipoOperacao {
    OPERACAO_VENDA("V"),
    OPERACAO_BONIFICACAO("B"),
    OPERACAO_CONSIGNACAO("C"),
    OPERACAO_COMODATO("M"),
    OPERACAO_DEVOLUCAO("D"),
    OPERACAO_DEVOLUCAO_AVARIA("A"),
    OPERACAO_DEVOLUCAO_COMODATO("R"),
    ACERTO_CONSIGNACAO("T");

    private final String tipo;

    TipoOperacao(String tipo) {
        this.tipo = tipo;
    }

    public String getTipo() {
        return tipo;
    }

    public static TipoOperacao getUsandoCodigo(String codigo) {
        for (TipoOperacao value : values()) {
            if (value.tipo.equals(codigo)) {
                return value;
            }
        }
        return null;
    }
}
