/*
 * Gives each negotiation rule kind a string code; the codes "2" to "5" are the same literals that
 * RegrasDeNegociacao switches on for a rule's TIPO.
 */
package br.com.soldanex.atendimentos.regraNegociacao;

public enum RegraNegociacaoTipo {

    LISTA_PRECO_DESCONTO("1"),
    DESCONTO_OBRIGATORIO("2"),
    DESCONTO_MAXIMO("3"),
    ACRESCIMO("4"),
    PRECO_FIXO("5"),
    LISTA_PRECO_ACRESCIMO("6"),
    CONTA_CORRENTE("7");

    private final String CODIGO;

    RegraNegociacaoTipo(String codigo) {
        this.CODIGO = codigo;
    }

    public String getCODIGO() {
        return CODIGO;
    }
}
