/*
 * Enumerates whether an intermediary took part, written to JSON as "0" or "1", the same string
 * that getValor returns.
 */
package br.com.rentetix.notasfiscais.modelos;

import com.google.gson.annotations.SerializedName;

public enum IndicativoIntermediador {
    @SerializedName("0") SEM_INTERMEDIADOR("0"),
    @SerializedName("1") COM_INTERMEDIADOR("1");

    private final String valor;

    IndicativoIntermediador(String valor) {
        this.valor = valor;
    }

    public String getValor() {
        return valor;
    }
}
