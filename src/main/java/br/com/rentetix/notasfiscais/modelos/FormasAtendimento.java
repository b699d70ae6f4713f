/*
 * Enumerates customer-service forms as codes "0" to "5", plus "9" for OUTROS. Because of the gap,
 * the JSON values "6" to "8" match no constant. getValor returns the same string Gson uses.
 */
package br.com.rentetix.notasfiscais.modelos;

import com.google.gson.annotations.SerializedName;

public enum FormasAtendimento {
    @SerializedName("0") NAO_SE_APLICA("0"),
    @SerializedName("1") PRESENCIAL("1"),
    @SerializedName("2") INTERNET("2"),
    @SerializedName("3") TELEATENDIMENTO("3"),
    @SerializedName("4") NFCE_ENTREGA_DOMICLIO("4"),
    @SerializedName("5") FORA_ESTABELECIMENTO("5"),
    @SerializedName("9") OUTROS("9");

    private final String valor;

    FormasAtendimento(String valor) {
        this.valor = valor;
    }


    public String getValor() {
        return valor;
    }
}
