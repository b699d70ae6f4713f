/*
 * Units of measure keyed by two-digit codes; Gson maps each constant to its code through
 * @SerializedName, and getPorValor maps a code back by hand.
 */
package br.com.rentetix.manifestosDocumentosFiscais.modelos;

import com.google.gson.annotations.SerializedName;

import java.util.Arrays;

public enum ManifestoDocumentoUnidadeMedida {
    @SerializedName("01") KG("01"),
    @SerializedName("02") TONELADA("02");

    private final String valor;

    ManifestoDocumentoUnidadeMedida(String valor) {
        this.valor = valor;
    }

    /**
     * Compares codes exactly, so an unknown code such as "03", or null, yields null instead of an
     * exception.
     */
    public static ManifestoDocumentoUnidadeMedida getPorValor(String valor) {
        return Arrays.stream(values()).filter(item -> item.valor.equals(valor)).findFirst().orElse(null);
    }

    public String getValor() {
        return valor;
    }
}
