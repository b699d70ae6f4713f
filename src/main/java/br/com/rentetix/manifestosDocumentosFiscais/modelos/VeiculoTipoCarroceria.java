/*
 * Carroceria types mapped to the codes "00" to "05"; Gson writes and reads the @SerializedName
 * code, and getPorValor does the same lookup for plain strings.
 */
package br.com.rentetix.manifestosDocumentosFiscais.modelos;

import com.google.gson.annotations.SerializedName;

import java.util.Arrays;

public enum VeiculoTipoCarroceria {
    @SerializedName("00") NAO_APLICAVEL("00"),
    @SerializedName("01") ABERTA("01"),
    @SerializedName("02") FECHADA_BAU("02"),
    @SerializedName("03") GRANELERA("03"),
    @SerializedName("04") PORTA_CONTAINER("04"),
    @SerializedName("05") SIDER("05");

    private final String valor;

    VeiculoTipoCarroceria(String valor) {
        this.valor = valor;
    }

    /**
     * Matches the stored text exactly, so "5" does not match "05" and returns null, as null input
     * does.
     */
    public static VeiculoTipoCarroceria getPorValor(String valor) {
        return Arrays.stream(values()).filter(item -> item.valor.equals(valor)).findFirst().orElse(null);
    }

    public String getValor() {
        return valor;
    }
}
