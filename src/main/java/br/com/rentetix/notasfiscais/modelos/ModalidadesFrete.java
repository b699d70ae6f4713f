/*
 * Enumerates freight arrangements with codes "0" to "4", plus "9" for no freight. Each code serves
 * as both the JSON form and the getValor string.
 */
package br.com.rentetix.notasfiscais.modelos;

import com.google.gson.annotations.SerializedName;

public enum ModalidadesFrete {
    @SerializedName("0") FRETE_REMETENTE("0"),
    @SerializedName("1") FRETE_DESTINATARIO("1"),
    @SerializedName("2") FRETE_TERCEIROS("2"),
    @SerializedName("3") TRANSPORTE_PROPRIO_REMETENTE("3"),
    @SerializedName("4") TRANSPORTE_PRPPRIO_DESTINATARIO("4"),
    @SerializedName("9") SEM_FRETE("9");

    private final String valor;

    ModalidadesFrete(String valor) {
        this.valor = valor;
    }

    public String getValor() {
        return valor;
    }
}
