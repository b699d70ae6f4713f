/*
 * Lists seven ISS status codes. Each maps to a digit string from '1' to '7' that Gson uses in JSON
 * and getValor() returns, so the annotation and the constructor argument must change together.
 */
package br.com.rentetix.notasfiscais.modelos.impostos;

import com.google.gson.annotations.SerializedName;

public enum TiposExibilidadesISS {
    @SerializedName("1") EXIGIVEL("1"),
    @SerializedName("2") NAO_INCIDENTE("2"),
    @SerializedName("3") ISENCAO("3"),
    @SerializedName("4") EXPORTACAO("4"),
    @SerializedName("5") IMUNIDADE("5"),
    @SerializedName("6") EXIGIVEL_SUSP_JUDICIAL("6"),
    @SerializedName("7") EXIGIVEL_SUSP_AD("7");

    private final String valor;

    TiposExibilidadesISS(String valor) {
        this.valor = valor;
    }

    public String getValor() {
        return valor;
    }
}
