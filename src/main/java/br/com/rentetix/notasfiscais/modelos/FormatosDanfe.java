/*
 * Enumerates the DANFE print layouts with codes "0" to "6". Gson uses these codes as the JSON form
 * and getValor returns them as strings; SEM_DANFE's "0" selects no DANFE.
 */
package br.com.rentetix.notasfiscais.modelos;

import com.google.gson.annotations.SerializedName;

public enum FormatosDanfe {

    @SerializedName("0") SEM_DANFE("0"),
    @SerializedName("1") RETRATO("1"),
    @SerializedName("2") PAISAGEM("2"),
    @SerializedName("3") SIMPLIFICADO("3"),
    @SerializedName("4") NFCE("4"),
    @SerializedName("5") NFCE_EMAIL("5"),
    @SerializedName("6") SAT_CFE("6");

    private final String valor;

    FormatosDanfe(String valor) {
        this.valor = valor;
    }

    public String getValor() {
        return valor;
    }
}
