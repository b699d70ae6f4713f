/*
 * Enumerates how an import was carried out, with each constant read from and written to JSON as
 * "1", "2" or "3", matching getValor.
 */
package br.com.rentetix.notasfiscais.modelos;

import com.google.gson.annotations.SerializedName;

public enum FormasImportacao {
    @SerializedName("1") CONTA_PROPRIA("1"),
    @SerializedName("2") CONTA_ORDEM("2"),
    @SerializedName("3") ENCOMENDA("3");

    private final String valor;

    FormasImportacao(String valor) {
        this.valor = valor;
    }

    public String getValor() {
        return valor;
    }
}
