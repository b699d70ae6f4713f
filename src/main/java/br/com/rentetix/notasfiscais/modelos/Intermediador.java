/*
 * Holds the intermediary's CNPJ and identifier as plain strings mapped to the JSON keys CNPJ and
 * IDENTIFICADOR. Nothing here checks their format or length.
 */
package br.com.rentetix.notasfiscais.modelos;

import com.google.gson.annotations.SerializedName;

public class Intermediador {

    @SerializedName("CNPJ")
    private String cnpj;

    @SerializedName("IDENTIFICADOR")
    private String identificador;

    public String getCnpj() {
        return cnpj;
    }

    public void setCnpj(String cnpj) {
        this.cnpj = cnpj;
    }

    public String getIdentificador() {
        return identificador;
    }

    public void setIdentificador(String identificador) {
        this.identificador = identificador;
    }
}
