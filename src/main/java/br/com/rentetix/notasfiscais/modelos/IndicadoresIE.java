/*
 * Enumerates the recipient's state-registration indicator, serialized as "1", "2" or "9", with no
 * constant for the codes "3" to "8".
 */
package br.com.rentetix.notasfiscais.modelos;

import com.google.gson.annotations.SerializedName;

public enum IndicadoresIE {
    @SerializedName("1") CONTRIBUINTE("1"),
    @SerializedName("2") ISENTO("2"),
    @SerializedName("9") NAO_CONTRIBUINTE("9");

    private final String valor;

    IndicadoresIE(String valor) {
        this.valor = valor;
    }

    public String getValor() {
        return valor;
    }
}
