/*
 * Lists the operation-destination codes, where each constant's JSON form and its getValor string
 * are the same digit, "1" to "3".
 */
package br.com.rentetix.notasfiscais.modelos;

import com.google.gson.annotations.SerializedName;

public enum DestinosOperacao {
    @SerializedName("1") INTERNA("1"),
    @SerializedName("2") INTERESTADUAL("2"),
    @SerializedName("3") EXTERIOR("3");

    private final String valor;

    DestinosOperacao(String valor) {
        this.valor = valor;
    }

    public String getValor() {
        return valor;
    }
}
