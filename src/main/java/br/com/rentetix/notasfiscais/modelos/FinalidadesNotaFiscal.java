/*
 * Enumerates the purposes a fiscal note can have, each serialized by Gson as a digit string from
 * "1" to "4" that getValor also returns.
 */
package br.com.rentetix.notasfiscais.modelos;

import com.google.gson.annotations.SerializedName;

public enum FinalidadesNotaFiscal {
    @SerializedName("1") NORMAL("1"),
    @SerializedName("2") COMPLEMENTAR("2"),
    @SerializedName("3") AJUSTE("3"),
    @SerializedName("4") DEVOLUCAO_RETORNO("4");

    private final String valor;

    FinalidadesNotaFiscal(String valor) {
        this.valor = valor;
    }

    public String getValor() {
        return valor;
    }
}
