/*
 * Four constants that Gson maps to the strings 0 to 3 through their annotations.
 */
package br.com.rentetix.notasfiscais.modelos.impostos;

import com.google.gson.annotations.SerializedName;

public enum ModalidadesICMS {
    @SerializedName("0")
    MVA("0"),

    @SerializedName("1")
    PAUTA("1"),

    @SerializedName("2")
    PRECO_TABELADO("2"),

    @SerializedName("3")
    VALOR_OPERACAO("3");

    /**
     * Must equal each constant's annotation, since getValor returns this copy rather than the JSON
     * name.
     */
    private final String valor;

    ModalidadesICMS(String valor) {
        this.valor = valor;
    }

    public String getValor() {
        return valor;
    }
}
