/*
 * Enumerates fiscal document models by two-digit code, which is used as the JSON form and returned
 * by getValor.
 */
package br.com.rentetix.notasfiscais.modelos;

import com.google.gson.annotations.SerializedName;

import java.util.Arrays;

public enum ModelosNotaFiscal {
    @SerializedName("01") NOTA_PAPEL("01"),
    @SerializedName("02") NOTA_CONSUMIDOR_FINAL("02"),
    @SerializedName("04") PRODUTOR_RURAL("04"),
    @SerializedName("10") NFSE("10"),
    @SerializedName("55") NFE("55"),
    @SerializedName("58") MDFE("58"),
    @SerializedName("65") NFCE("65");

    private final String valor;

    ModelosNotaFiscal(String valor) {
        this.valor = valor;
    }

    /**
     * Uses an exact string match, so "55" finds NFE while "5" or " 55" return null. A null
     * argument also returns null, because equals(null) is false for every constant.
     */
    public static ModelosNotaFiscal getPorValor(String valor) {
        return Arrays.stream(ModelosNotaFiscal.values())
                .filter(fiscal -> fiscal.valor.equals(valor))
                .findFirst().orElse(null);
    }

    public String getValor() {
        return valor;
    }
}
