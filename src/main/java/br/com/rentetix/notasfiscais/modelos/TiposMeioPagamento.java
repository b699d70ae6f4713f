/*
 * Maps two-digit payment codes to constants for Gson. Matching is on the exact string, so "1" does
 * not read as DINHEIRO and, like unlisted codes such as "14", yields null.
 */
package br.com.rentetix.notasfiscais.modelos;

import com.google.gson.annotations.SerializedName;

/**
 * Códigos de meios de pagamento
 */
public enum TiposMeioPagamento
{
	@SerializedName("01")
	DINHEIRO("01"),
	
	@SerializedName("02")
	CHEQUE("02"),

	@SerializedName("03")
	CARTAO_CREDITO("03"),
	
	@SerializedName("04")
	CARTAO_DEBITO("04"),

    @SerializedName("05")
    CREDITO_LOJA("05"), 

	@SerializedName("10")
	VALE_ALIMENTACAO("10"),

	@SerializedName("11")
	VALE_REFEICAO("11"),
	
	@SerializedName("12")
	VALE_PRESENTE("12"),
	
	@SerializedName("13")
	VALE_COMBUSTIVEL("13"),
	
	@SerializedName("15")
	BOLETO_BANCARIO("15"),
	
	@SerializedName("16")
	DEPOSITO_BANCARIO("16"),
	
	@SerializedName("17")
	PAGAMENTO_INSTANTANEO_PIX("17"),

	@SerializedName("18")
	CARTEIRA_DIGITAL_TRANSFERENCIA("18"),
	
	@SerializedName("19")
	FIDELIDADE_CASHBACK_CREDITO_VIRTUAL("19"),
	
	/**
	 * PIX ("20") and PAGAMENTO_INSTANTANEO_PIX ("17") are distinct constants, so each serializes
	 * to its own code.
	 */
	@SerializedName("20")
	PIX("20"),

	@SerializedName("21")
	CREDITO_EM_LOJA("21"),
	
	@SerializedName("22")
	PAGAMENTO_ELETRONICO_NAO_INFORMADO("22"),
	
	@SerializedName("90")
	SEM_PAGAMENTO("90"),
	
	@SerializedName("99")
	OUTROS("99");

	/**
	 * Copy of each annotation code, zero padding included, so keep both in step when adding a
	 * constant.
	 */
	private final String valor;

	private TiposMeioPagamento(String valor)
	{
		this.valor = valor;
	}

	public String getValor()
	{
		return this.valor;
	}
}
