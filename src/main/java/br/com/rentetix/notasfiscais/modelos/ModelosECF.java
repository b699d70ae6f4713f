/*
 * Enumerates the ECF models by the alphanumeric codes "2B", "2C" and "2D", which are used as the
 * JSON form and returned by getValor.
 */
package br.com.rentetix.notasfiscais.modelos;

import com.google.gson.annotations.SerializedName;

public enum ModelosECF {
    @SerializedName("2B") CUPOM_FISCAL_NAO_ECF("2B"),
    @SerializedName("2C") CUPOM_FISCAL_PDV("2C"),
    @SerializedName("2D") CUPOM_FISCAL_ECF("2D");

    private final String valor;

    ModelosECF(String valor) {
        this.valor = valor;
    }

    public String getValor() {
        return valor;
    }
}
