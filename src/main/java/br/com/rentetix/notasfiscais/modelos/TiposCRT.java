/*
 * Maps regime codes "1" to "3" to constants. Gson writes the annotated code, and a code outside
 * this set reads back as null.
 */
package br.com.rentetix.notasfiscais.modelos;

import com.google.gson.annotations.SerializedName;

public enum TiposCRT
{
    @SerializedName("1")
    SIMPLES_NACIONAL("1"),

	@SerializedName("2")
    SIMPLES_NACIONAL_RECEITA_BRUTA("2"),
    
    @SerializedName("3")
    REGIME_NORMAL("3");

    private final String valor;

    private TiposCRT(String valor)
    {
        this.valor = valor;
    }

    public String getValor()
    {
        return this.valor;
    }
}
