/*
 * Maps the origin codes "0" through "8" to named constants. Gson reads and writes the quoted code
 * from each @SerializedName, not the constant name, so NACIONAL is written as "0".
 */
package br.com.rentetix.notasfiscais.modelos;

import com.google.gson.annotations.SerializedName;

public enum OrigensICMS
{
	@SerializedName("0")
	NACIONAL("0"), 
	
	@SerializedName("1")
	ESTRANGEIRA_IMPORTACAO_DIRETA("1"), 
	
	@SerializedName("2")
	ESTRANGEIRA_MERCADO_INTERNO("2"), 
	
	@SerializedName("3")
	NACIONAL_SUPERIOR_40_INFERIOR_70("3"),
	
	@SerializedName("4")
	NACIONAL_PRODUTIVOS_BASICOS("4"),
	
	@SerializedName("5")
	NACIONAL_INFERIOR_40("5"),
	
	@SerializedName("6")
	ESTRANGEIRA_IMPORTACAO_DIRETA_SIMILAR("6"),
	
	@SerializedName("7")
	ESTRANGEIRA_MERCADO_INTERNO_SEM_SIMULACAO("7"),
	
	@SerializedName("8")
	NACIONAL_SUPERIOR_70("8");
	
	/**
	 * Repeats the annotation code for callers, so both must change together.
	 */
	private final String valor;
	
	private OrigensICMS(String valor)
	{
		this.valor = valor;
	}
	
	public String getValor()
	{
		return this.valor;
	}
}
