/*
 * Holds two text values under the JSON keys CODIGO and NUMERO through Gson's @SerializedName. Both
 * stay strings, so leading zeros and non-digit characters pass through unchanged.
 */
package br.com.rentetix.notasfiscais.modelos;

import com.google.gson.annotations.SerializedName;

public class CSC {

    @SerializedName("CODIGO")
    private String codigo;

    @SerializedName("NUMERO")
    private String numero;

    public String getCodigo() {
        return codigo;
    }

    public void setCodigo(String codigo) {
        this.codigo = codigo;
    }

    public String getNumero() {
        return numero;
    }

    public void setNumero(String numero) {
        this.numero = numero;
    }
}
