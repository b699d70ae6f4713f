/*
 * Rodado types with the codes "01" to "06"; Gson serializes each as its code, and getPorValor
 * resolves a code string back to a constant.
 */
package br.com.rentetix.manifestosDocumentosFiscais.modelos;

import com.google.gson.annotations.SerializedName;

import java.util.Arrays;

public enum VeiculoTipoRodado {
    @SerializedName("01") TRUCK("01"),
    @SerializedName("02") TOCO("02"),
    @SerializedName("03") CAVALO_MECANICO("03"),
    @SerializedName("04") VAN("04"),
    @SerializedName("05") UTILITARIO("05"),
    @SerializedName("06") OUTROS("06");

    private final String valor;

    VeiculoTipoRodado(String valor) {
        this.valor = valor;
    }

    /**
     * Searches values() in order and returns null rather than throwing when no constant carries
     * the code, for example "00".
     */
    public static VeiculoTipoRodado getPorValor(String valor) {
        return Arrays.stream(values()).filter(item -> item.valor.equals(valor)).findFirst().orElse(null);
    }

    public String getValor() {
        return valor;
    }
}
