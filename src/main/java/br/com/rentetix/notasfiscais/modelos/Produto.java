/*
 * Describes the product on a line and binds each field to its upper-case JSON key. The fields
 * cover identifying codes, quantities and unit values in commercial and tributável forms,
 * discount, freight, insurance and other amounts, fuel data and a nested purchase order. All
 * fields are boxed types or references, so absent keys read back as null. Nothing is derived:
 * valorTotal is not computed from quantidade and valorUnitario, so a quantity of 2 at 10.5 may be
 * stored beside any total.
 */
package br.com.rentetix.notasfiscais.modelos;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Produto
{
	/**
	 * Codes are Strings, so a value such as "0123" keeps its leading zero, which an Integer would
	 * drop.
	 */
	@SerializedName("CODIGO")
	private String codigo;

	@SerializedName("NOME")
	private String nome;

	@SerializedName("CEST")
	private String cest;

	/**
	 * Boolean rather than boolean, giving three states: true, false, or null when the key is
	 * absent.
	 */
	@SerializedName("INDICADOR_ESCALA_RELEVANTE")
	private Boolean indicadorEscalaRelevante;

	@SerializedName("CNPJ_FABRICANTE")
	private String cnpjFabricante;

	@SerializedName("CFOP")
	private String cfop;

	@SerializedName("EAN")
	private String ean;

	@SerializedName("EAN_TRIBUTAVEL")
	private String eanTributavel;

	@SerializedName("NCM")
	private String ncm;

	@SerializedName("EXTIPI")
	private String extipi;

	@SerializedName("CODIGO_BENEFICIO_FISCAL")
	private String codigoBeneficioFiscal;
	
	@SerializedName("FICHA_CONTEUDO_IMPORTACAO")
	private String fichaConteudoImportacao;

	/**
	 * Also a nullable Boolean, so a caller testing it with if (getSomarTotalNota()) throws
	 * NullPointerException when it is null.
	 */
	@SerializedName("SOMAR_TOTAL_NOTA")
	private Boolean somarTotalNota;

	/**
	 * Nested object whose fields are serialized inside this product's JSON under "PEDIDO_COMPRA".
	 */
	@SerializedName("PEDIDO_COMPRA")
	private PedidoCompra pedidoCompra;

	/**
	 * Unlike the other codes this is an Integer, so leading zeros are lost and a non-numeric value
	 * makes Gson fail with JsonSyntaxException.
	 */
	@SerializedName("ANP")
	private Integer anp;

	@SerializedName("DESCRICAO_PRODUTO_ANP")
	private String descricaoProdutoANP;

	/**
	 * The commercial unit, quantity and unit value each have a tributável twin. The two sets are
	 * independent fields, and no code here converts between them.
	 */
	@SerializedName("UNIDADE_MEDIDA")
	private String unidadeMedida;

	@SerializedName("UNIDADE_MEDIDA_TRIBUTAVEL")
	private String unidadeMedidaTributavel;

	@SerializedName("QUANTIDADE")
	private Double quantidade;

	@SerializedName("QUANTIDADE_TRIBUTAVEL")
	private Double quantidadeTributavel;

	@SerializedName("VALOR_UNITARIO")
	private Double valorUnitario;

	@SerializedName("VALOR_UNITARIO_TRIBUTAVEL")
	private Double valorUnitarioTributavel;

	/**
	 * Discount, freight, other and insurance amounts are kept per product, and no code here
	 * subtracts them from or adds them into valorTotal.
	 */
	@SerializedName("VALOR_DESCONTO")
	private Double valorDesconto;

	@SerializedName("VALOR_FRETE")
	private Double valorFrete;

	@SerializedName("VALOR_OUTROS")
	private Double valorOutros;

	@SerializedName("VALOR_SEGURO")
	private Double valorSeguro;

	/**
	 * A missing VALOR_TOTAL stays null rather than 0, so any sum over products must handle null.
	 */
	@SerializedName("VALOR_TOTAL")
	private Double valorTotal;

	/**
	 * The four GLP values are separate fields, and nothing checks that the percentages add up to
	 * any total.
	 */
	@SerializedName("GLP_PERCENTUAL_DERIVADO")
	private Double glpPercentualDerivado;

	@SerializedName("GLP_PERCENTUAL_NACIONAL")
	private Double glpPercentualNacional;

	@SerializedName("GLP_PERCENTUAL_IMPORTADO")
	private Double glpPercentualImportado;

	@SerializedName("GLP_VALOR_PARTIDA")
	private Double glpValorPartida;

	/**
	 * The list reference is stored and returned as is, so changes made through the getter's result
	 * show up in this object and in any other holder of the same list.
	 */
	@SerializedName("COMBUSTIVEL_ORIGENS")
	private List<ProdutoCombustivelOrigem> combustivelOrigens;

	public String getCodigo()
	{
		return codigo;
	}

	public void setCodigo(String codigo)
	{
		this.codigo = codigo;
	}

	public String getNome()
	{
		return nome;
	}

	public void setNome(String nome)
	{
		this.nome = nome;
	}

	public String getCest()
	{
		return cest;
	}

	public void setCest(String cest)
	{
		this.cest = cest;
	}

	public Boolean getIndicadorEscalaRelevante()
	{
		return indicadorEscalaRelevante;
	}

	public void setIndicadorEscalaRelevante(Boolean indicadorEscalaRelevante)
	{
		this.indicadorEscalaRelevante = indicadorEscalaRelevante;
	}

	public String getCnpjFabricante()
	{
		return cnpjFabricante;
	}

	public void setCnpjFabricante(String cnpjFabricante)
	{
		this.cnpjFabricante = cnpjFabricante;
	}

	public String getCfop()
	{
		return cfop;
	}

	public void setCfop(String cfop)
	{
		this.cfop = cfop;
	}

	public String getEan()
	{
		return ean;
	}

	public void setEan(String ean)
	{
		this.ean = ean;
	}

	public String getEanTributavel()
	{
		return eanTributavel;
	}

	public void setEanTributavel(String eanTributavel)
	{
		this.eanTributavel = eanTributavel;
	}

	public String getNcm()
	{
		return ncm;
	}

	public void setNcm(String ncm)
	{
		this.ncm = ncm;
	}

	public String getExtipi()
	{
		return extipi;
	}

	public void setExtipi(String extipi)
	{
		this.extipi = extipi;
	}

	public String getCodigoBeneficioFiscal()
	{
		return codigoBeneficioFiscal;
	}

	public void setCodigoBeneficioFiscal(String codigoBeneficioFiscal)
	{
		this.codigoBeneficioFiscal = codigoBeneficioFiscal;
	}

	public String getFichaConteudoImportacao()
	{
		return fichaConteudoImportacao;
	}

	public void setFichaConteudoImportacao(String fichaConteudoImportacao)
	{
		this.fichaConteudoImportacao = fichaConteudoImportacao;
	}

	public Boolean getSomarTotalNota()
	{
		return somarTotalNota;
	}

	public void setSomarTotalNota(Boolean somarTotalNota)
	{
		this.somarTotalNota = somarTotalNota;
	}

	public PedidoCompra getPedidoCompra()
	{
		return pedidoCompra;
	}

	public void setPedidoCompra(PedidoCompra pedidoCompra)
	{
		this.pedidoCompra = pedidoCompra;
	}

	public Integer getAnp()
	{
		return anp;
	}

	public void setAnp(Integer anp)
	{
		this.anp = anp;
	}

	public String getDescricaoProdutoANP()
	{
		return descricaoProdutoANP;
	}

	public void setDescricaoProdutoANP(String descricaoProdutoANP)
	{
		this.descricaoProdutoANP = descricaoProdutoANP;
	}

	public String getUnidadeMedida()
	{
		return unidadeMedida;
	}

	public void setUnidadeMedida(String unidadeMedida)
	{
		this.unidadeMedida = unidadeMedida;
	}

	public String getUnidadeMedidaTributavel()
	{
		return unidadeMedidaTributavel;
	}

	public void setUnidadeMedidaTributavel(String unidadeMedidaTributavel)
	{
		this.unidadeMedidaTributavel = unidadeMedidaTributavel;
	}

	public Double getQuantidade()
	{
		return quantidade;
	}

	public void setQuantidade(Double quantidade)
	{
		this.quantidade = quantidade;
	}

	public Double getQuantidadeTributavel()
	{
		return quantidadeTributavel;
	}

	public void setQuantidadeTributavel(Double quantidadeTributavel)
	{
		this.quantidadeTributavel = quantidadeTributavel;
	}

	public Double getValorUnitario()
	{
		return valorUnitario;
	}

	public void setValorUnitario(Double valorUnitario)
	{
		this.valorUnitario = valorUnitario;
	}

	public Double getValorUnitarioTributavel()
	{
		return valorUnitarioTributavel;
	}

	public void setValorUnitarioTributavel(Double valorUnitarioTributavel)
	{
		this.valorUnitarioTributavel = valorUnitarioTributavel;
	}

	public Double getValorDesconto()
	{
		return valorDesconto;
	}

	public void setValorDesconto(Double valorDesconto)
	{
		this.valorDesconto = valorDesconto;
	}

	public Double getValorFrete()
	{
		return valorFrete;
	}

	public void setValorFrete(Double valorFrete)
	{
		this.valorFrete = valorFrete;
	}

	public Double getValorOutros()
	{
		return valorOutros;
	}

	public void setValorOutros(Double valorOutros)
	{
		this.valorOutros = valorOutros;
	}

	public Double getValorSeguro()
	{
		return valorSeguro;
	}

	public void setValorSeguro(Double valorSeguro)
	{
		this.valorSeguro = valorSeguro;
	}

	public Double getValorTotal()
	{
		return valorTotal;
	}

	public void setValorTotal(Double valorTotal)
	{
		this.valorTotal = valorTotal;
	}

	public Double getGlpPercentualDerivado()
	{
		return glpPercentualDerivado;
	}

	public void setGlpPercentualDerivado(Double glpPercentualDerivado)
	{
		this.glpPercentualDerivado = glpPercentualDerivado;
	}

	public Double getGlpPercentualNacional()
	{
		return glpPercentualNacional;
	}

	public void setGlpPercentualNacional(Double glpPercentualNacional)
	{
		this.glpPercentualNacional = glpPercentualNacional;
	}

	public Double getGlpPercentualImportado()
	{
		return glpPercentualImportado;
	}

	public void setGlpPercentualImportado(Double glpPercentualImportado)
	{
		this.glpPercentualImportado = glpPercentualImportado;
	}

	public Double getGlpValorPartida()
	{
		return glpValorPartida;
	}

	public void setGlpValorPartida(Double glpValorPartida)
	{
		this.glpValorPartida = glpValorPartida;
	}

	public List<ProdutoCombustivelOrigem> getCombustivelOrigens()
	{
		return combustivelOrigens;
	}

	public void setCombustivelOrigens(List<ProdutoCombustivelOrigem> combustivelOrigens)
	{
		this.combustivelOrigens = combustivelOrigens;
	}
}
