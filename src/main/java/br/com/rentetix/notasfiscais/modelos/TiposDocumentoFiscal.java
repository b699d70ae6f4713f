/*
 * Maps "0" and "1" to ENTRADA and SAIDA. The JSON carries only the code, and getValor returns the
 * same string.
 */
package br.com.rentetix.notasfiscais.modelos;

import com.google.gson.annotations.SerializedName;

public enum TiposDocumentoFiscal
{
    @SerializedName("0")
    ENTRADA("0"), 

	@SerializedName("1")
    SAIDA("1");

    private final String valor;

    private TiposDocumentoFiscal(String valor)
    {
        this.valor = valor;
    }

    public String getValor()
    {
        return this.valor;
    }
}
