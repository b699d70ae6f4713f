/*
 * Enumerates tax-relief reasons by code, serialized as strings from "1" to "11" that getValor
 * returns. Codes "2" and "9" have no constant, so those values map to none. Codes are compared as
 * whole strings, so "10" never matches "1".
 */
package br.com.rentetix.notasfiscais.modelos;

import com.google.gson.annotations.SerializedName;

public enum MotivoDesoneracao {
    @SerializedName("1") TAXI("1"),
    @SerializedName("3") PRODUTOR_AGROPECUARIO("3"),
    @SerializedName("4") FROTISTA_LOCADORA("4"),
    @SerializedName("5") DIPLOMATICO_CONSULAR("5"),
    @SerializedName("6") UTILITARIOS_MOTOCICLETAS_AREA_LIVRE("6"),
    @SerializedName("7") SUFRAMA("7"),
    @SerializedName("8") VENDA_ORGAO_PUBLICO("8"),
    @SerializedName("10") DEFICIENTE_CONDUTOR("10"),
    @SerializedName("11") DEFICIENTE_NAO_CONDUTOR("11");

    private final String valor;

    MotivoDesoneracao(String valor) {
        this.valor = valor;
    }

    public String getValor() {
        return valor;
    }
}
