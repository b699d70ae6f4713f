/*
 * Two constants that Gson maps to V and P. getValor returns the constructor's letter, so it must
 * match the annotation.
 */
package br.com.rentetix.notasfiscais.modelos.impostos;

import com.google.gson.annotations.SerializedName;

public enum TiposCalculo {
    @SerializedName("V")
    VALOR_POR_QUANTIDADE("V"),

    @SerializedName("P")
    PERCENTUAL_SOBRE_BASE("P");

    private final String valor;

    TiposCalculo(String valor) {
        this.valor = valor;
    }

    public String getValor() {
        return valor;
    }
}
