/*
 * Holds one line of a nota fiscal as Gson reads and writes it. Each field is bound to its
 * upper-case JSON key and holds one of the following: the line number, the product, one object per
 * tax, a free-text note, a tax total or import data. No code here computes or checks values. The
 * getters and setters only pass references in and out, so any key missing from the JSON leaves its
 * field null.
 */
package br.com.rentetix.notasfiscais.modelos;

import br.com.rentetix.notasfiscais.modelos.impostos.COFINS;
import br.com.rentetix.notasfiscais.modelos.impostos.ICMS;
import br.com.rentetix.notasfiscais.modelos.impostos.II;
import br.com.rentetix.notasfiscais.modelos.impostos.IPI;
import br.com.rentetix.notasfiscais.modelos.impostos.ISSQN;
import br.com.rentetix.notasfiscais.modelos.impostos.PIS;
import br.com.rentetix.notasfiscais.modelos.impostos.ST;

import com.google.gson.annotations.SerializedName;

public class NotaFiscalItem
{
	/**
	 * Boxed Integer, so an item whose JSON has no "ITEM" keeps null here, and unboxing that into
	 * an int throws NullPointerException.
	 */
	@SerializedName("ITEM")
	private Integer item;
	
	@SerializedName("PRODUTO")
	private Produto produto;
	
	@SerializedName("COFINS")
	private COFINS cofins;

	/**
	 * COFINS_ST and PIS_ST share the ST type but are separate fields, so setting one never fills
	 * the other.
	 */
	@SerializedName("COFINS_ST")
	private ST cofinsST;

	@SerializedName("ICMS")
	private ICMS icms;

	@SerializedName("II")
	private II ii;

	@SerializedName("INFORMACOES_ADICIONAIS")
	private String informacoesAdicionais;

	@SerializedName("IPI")
	private IPI ipi;

	@SerializedName("ISSQN")
	private ISSQN issqn;

	/**
	 * Stored as given. No code here sums the tax objects into it, so it can disagree with them.
	 */
	@SerializedName("VALOR_TOTAL_TRIBUTOS")
	private Double valorTotalTributos;

	@SerializedName("PIS")
	private PIS pis;

	@SerializedName("PIS_ST")
	private ST pisST;
	
	@SerializedName("DECLARACAO_IMPORTACAO")
	private DeclaracaoImportacao declaracaoImportacao;

	public Produto getProduto()
	{
		return produto;
	}

	public void setProduto(Produto produto)
	{
		this.produto = produto;
	}

	public COFINS getCofins()
	{
		return cofins;
	}

	public void setCofins(COFINS cofins)
	{
		this.cofins = cofins;
	}

	public ST getCofinsST()
	{
		return cofinsST;
	}

	public void setCofinsST(ST cofinsST)
	{
		this.cofinsST = cofinsST;
	}

	public DeclaracaoImportacao getDeclaracaoImportacao()
	{
		return declaracaoImportacao;
	}

	public void setDeclaracaoImportacao(DeclaracaoImportacao declaracaoImportacao)
	{
		this.declaracaoImportacao = declaracaoImportacao;
	}

	public ICMS getIcms()
	{
		return icms;
	}

	public void setIcms(ICMS icms)
	{
		this.icms = icms;
	}

	public II getIi()
	{
		return ii;
	}

	public void setIi(II ii)
	{
		this.ii = ii;
	}

	public String getInformacoesAdicionais()
	{
		return informacoesAdicionais;
	}

	public void setInformacoesAdicionais(String informacoesAdicionais)
	{
		this.informacoesAdicionais = informacoesAdicionais;
	}

	public IPI getIpi()
	{
		return ipi;
	}

	public void setIpi(IPI ipi)
	{
		this.ipi = ipi;
	}

	public ISSQN getIssqn()
	{
		return issqn;
	}

	public void setIssqn(ISSQN issqn)
	{
		this.issqn = issqn;
	}

	public Integer getItem()
	{
		return item;
	}

	public void setItem(Integer item)
	{
		this.item = item;
	}

	public PIS getPis()
	{
		return pis;
	}

	public void setPis(PIS pis)
	{
		this.pis = pis;
	}

	public ST getPisST()
	{
		return pisST;
	}

	public void setPisST(ST pisST)
	{
		this.pisST = pisST;
	}

	public Double getValorTotalTributos()
	{
		return valorTotalTributos;
	}

	public void setValorTotalTributos(Double valorTotalTributos)
	{
		this.valorTotalTributos = valorTotalTributos;
	}
	
}
