/*
 * Six constants that Gson maps to the strings 0 to 5; the same codes are passed to the
 * constructor.
 */
package br.com.rentetix.notasfiscais.modelos.impostos;

import com.google.gson.annotations.SerializedName;

public enum ModalidadesICMSST {
    @SerializedName("0")
    PRECO_TABELADO("0"),

    @SerializedName("1")
    LISTA_NEGATIVA("1"),

    @SerializedName("2")
    LISTA_POSITIVA("2"),

    @SerializedName("3")
    LISTA_NEUTRA("3"),

    @SerializedName("4")
    MVA("4"),

    @SerializedName("5")
    PAUTA("5");

    /**
     * Must be kept equal to the annotation by hand, or getValor disagrees with the JSON.
     */
    private final String valor;

    ModalidadesICMSST(String valor) {
        this.valor = valor;
    }

    public String getValor() {
        return valor;
    }
}
