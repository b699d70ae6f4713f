/*
 * Holds the data for one line of a fiscal note as a mutable bean: product identity, quantities and
 * prices, totals and apportionment, and three tax objects for IPI, ICMS and other taxes. Each
 * field is set through a plain setter and read back through a getter that returns the stored value
 * or reference unchanged. Nothing is parsed, validated or derived along the way. Text fields start
 * empty, a few numeric ones start as the string "0", and each object field starts as a fresh
 * instance, so a newly built item yields no null from any getter.
 */
package com.soldanex.orders.notaFiscal;

import br.com.soldanex.notasFiscais.NotaFiscalItem;
import br.com.soldanex.tributacao.TributacaoICMS;
import br.com.soldanex.tributacao.TributacaoIPI;
import br.com.soldanex.tributacao.TributacaoOutras;
import br.com.soldanex.utils.BigDecimalEx;

import com.soldanex.orders.shared.BNBase;

public class BNNotaFiscalItem extends BNBase implements NotaFiscalItem {

	/**
	 * Text fields default to the empty string rather than null, so a caller can read or
	 * concatenate any of them before it has been set.
	 */
	private String ITEM = "";
	private String CFOP = "";
	private String PRODUTO = "";
	private String GRADE = "";
	private String PRODUTO_TIPO = "";
	private String PRODUTO_CODIGO = "";
	private String PRODUTO_ORIGEM = "";
	private String PRODUTO_NOME	= "";
	private String PRODUTO_FABRICACAO_PROPRIA = "";
	private String PRODUTO_FABRICANTE = "";
	private String PRODUTO_CODIGO_BARRAS = "";
	private String PRODUTO_UNIDADE_MEDIDA = "";
	private String PRODUTO_NCM = "";
	private String PRODUTO_CEST = "";
	private String PRODUTO_CODIGO_BENEFICIO_FISCAL = "";
	private String FICHA_CONTEUDO_IMPORTACAO = "";
	private String PRODUTO_COMBUSTIVEL_CODIGO_ANP = "";
	private String PRODUTO_COMBUSTIVEL_DESCRICAO_ANP = "";
	/**
	 * Quantity and unit value are kept as decimal text defaulting to "0"; their setters store
	 * whatever string they get, so keeping its format consistent is up to the caller.
	 */
	private String QUANTIDADE = "0";
	private String VALOR_UNITARIO = "0";
	/**
	 * Each BigDecimalEx field gets its own new instance per item, so two items never share a
	 * default object; a setter swaps in the caller's instance by reference.
	 */
	private BigDecimalEx PERCENTUAL_RATEIO = new BigDecimalEx();
	private BigDecimalEx DESCONTO_TOTAL = new BigDecimalEx();
	private BigDecimalEx ACRESCIMO_TOTAL = new BigDecimalEx();
	private BigDecimalEx FRETE = new BigDecimalEx();
	/**
	 * SEGURO stays a string defaulting to "0" while FRETE next to it is a BigDecimalEx, so code
	 * that sums these has to convert the two differently.
	 */
	private String SEGURO = "0";
	private BigDecimalEx TOTAL_BRUTO = new BigDecimalEx();
	private BigDecimalEx TOTAL_ITEM = new BigDecimalEx();
	private BigDecimalEx TOTAL_NOTA = new BigDecimalEx();
	/**
	 * Defaults to "S"; the setter accepts any string and checks it against no other value.
	 */
	private String SOMAR_TOTAL_NOTA = "S";
	private String ATENDIMENTO = "";
	private String ATENDIMENTO_ITEM = "";
	private String DADOS_COMPLEMENTARES = "";
	private String INFORMACAO_ADICIONAL = "";
	private String OPERACAO_FISCAL = "";
	/**
	 * The tax objects are created together with the item, and getIPI, getICMS and
	 * getOUTROS_IMPOSTOS hand back these same instances, so changes made through a returned object
	 * land on this item.
	 */
	private TributacaoIPI IPI = new TributacaoIPI();
	private TributacaoICMS ICMS = new TributacaoICMS();
	private TributacaoOutras OUTROS_IMPOSTOS = new TributacaoOutras();

	/**
	 * The PRODUTO_GLP_* values default to empty, not "0", so an unset value reads as "" rather
	 * than as a number.
	 */
	private String PRODUTO_GLP_PERCENTUAL_DERIVADO = "";
	private String PRODUTO_GLP_PERCENTUAL_NACIONAL = "";
	private String PRODUTO_GLP_PERCENTUAL_IMPORTADO = "";
	private String PRODUTO_GLP_VALOR_PARTIDA = "";

	/**
	 * UNIDADE_MEDIDA_TRIBUTAVEL and QUANTIDADE_TRIBUTAVEL default to empty, unlike QUANTIDADE,
	 * which starts at "0"; no method here copies QUANTIDADE into QUANTIDADE_TRIBUTAVEL.
	 */
	private String UNIDADE_MEDIDA_TRIBUTAVEL = "";
	private String QUANTIDADE_TRIBUTAVEL = "";

	/**
	 * Field initializers run only after super() returns, so code in the BNBase constructor cannot
	 * yet see these defaults.
	 */
	public BNNotaFiscalItem() {
		super();
	}

	/**
	 * From here down, each getter returns its field and each setter overwrites it; null is
	 * accepted, and no setter touches any other field.
	 */
	@Override
	public String getITEM() {
		return ITEM;
	}
	public void setITEM(String item) {
		ITEM = item;
	}
	@Override
	public String getCFOP() {
		return CFOP;
	}
	public void setCFOP(String cfop) {
		CFOP = cfop;
	}

	@Override
	public String getPRODUTO() {
		return PRODUTO;
	}
	public void setPRODUTO(String produto) {
		PRODUTO = produto;
	}
	
	public String getGRADE() {
		return GRADE;
	}
	public void setGRADE(String grade) {
		GRADE = grade;
	}
	
	@Override
	public String getPRODUTO_TIPO() {
		return PRODUTO_TIPO;
	}
	public void setPRODUTO_TIPO(String tipo) {
		PRODUTO_TIPO = tipo;
	}	
	
	@Override
	public String getPRODUTO_CODIGO() {
		return PRODUTO_CODIGO;
	}
	public void setPRODUTO_CODIGO(String codigo) {
		PRODUTO_CODIGO = codigo;
	}
	
	@Override
	public String getPRODUTO_ORIGEM() {
		return PRODUTO_ORIGEM;
	}
	public void setPRODUTO_ORIGEM(String origem) {
		PRODUTO_ORIGEM = origem;
	}
		
	@Override
	public String getPRODUTO_NOME() {
		return PRODUTO_NOME;
	}
	public void setPRODUTO_NOME(String nome) {
		PRODUTO_NOME = nome;
	}	
	@Override
	public String getPRODUTO_FABRICACAO_PROPRIA() {
		return PRODUTO_FABRICACAO_PROPRIA;
	}
	public void setPRODUTO_FABRICACAO_PROPRIA(String fabricacao_propria) {
		PRODUTO_FABRICACAO_PROPRIA = fabricacao_propria;
	}

	@Override
	public String getPRODUTO_FABRICANTE() {
		return PRODUTO_FABRICANTE;
	}

	public void setPRODUTO_FABRICANTE(String PRODUTO_FABRICANTE) {
		this.PRODUTO_FABRICANTE = PRODUTO_FABRICANTE;
	}

	@Override
	public String getPRODUTO_CODIGO_BARRAS() {
		return PRODUTO_CODIGO_BARRAS;
	}
	public void setPRODUTO_CODIGO_BARRAS(String codigoBarras) {
		PRODUTO_CODIGO_BARRAS = codigoBarras;
	}
	
	@Override
	public String getPRODUTO_UNIDADE_MEDIDA() {
		return PRODUTO_UNIDADE_MEDIDA;
	}
	public void setPRODUTO_UNIDADE_MEDIDA(String unidade_medida) {
		PRODUTO_UNIDADE_MEDIDA = unidade_medida;
	}
	
	@Override
	public String getPRODUTO_NCM() {
		return PRODUTO_NCM;
	}
	public void setPRODUTO_NCM(String ncm) {
		PRODUTO_NCM = ncm;
	}	
	
	@Override
	public String getPRODUTO_CEST() {
		return PRODUTO_CEST;
	}
	public void setPRODUTO_CEST(String cest) {
		PRODUTO_CEST = cest;
	}
	
	@Override
	public String getPRODUTO_CODIGO_BENEFICIO_FISCAL() {
		return PRODUTO_CODIGO_BENEFICIO_FISCAL;
	}
	public void setPRODUTO_CODIGO_BENEFICIO_FISCAL(String codigo_beneficio_fiscal) {
		PRODUTO_CODIGO_BENEFICIO_FISCAL = codigo_beneficio_fiscal;
	}	
	
	
	@Override
	public String getFICHA_CONTEUDO_IMPORTACAO() {
		return FICHA_CONTEUDO_IMPORTACAO;
	}
	public void setFICHA_CONTEUDO_IMPORTACAO(String conteudo_importacao) {
		FICHA_CONTEUDO_IMPORTACAO = conteudo_importacao;
	}
	@Override
	public String getPRODUTO_COMBUSTIVEL_CODIGO_ANP() {
		return PRODUTO_COMBUSTIVEL_CODIGO_ANP;
	}

	public void setPRODUTO_COMBUSTIVEL_CODIGO_ANP(String PRODUTO_COMBUSTIVEL_CODIGO_ANP) {
		this.PRODUTO_COMBUSTIVEL_CODIGO_ANP = PRODUTO_COMBUSTIVEL_CODIGO_ANP;
	}

	@Override
	public String getPRODUTO_COMBUSTIVEL_DESCRICAO_ANP() {
		return PRODUTO_COMBUSTIVEL_DESCRICAO_ANP;
	}

	public void setPRODUTO_COMBUSTIVEL_DESCRICAO_ANP(String PRODUTO_COMBUSTIVEL_DESCRICAO_ANP) {
		this.PRODUTO_COMBUSTIVEL_DESCRICAO_ANP = PRODUTO_COMBUSTIVEL_DESCRICAO_ANP;
	}

	@Override
	public String getQUANTIDADE() {
		return QUANTIDADE;
	}
	public void setQUANTIDADE(String quantidade) {
		QUANTIDADE = quantidade;
	}
	
	@Override
	public String getVALOR_UNITARIO() {
		return VALOR_UNITARIO;
	}
	public void setVALOR_UNITARIO(String valor_unitario) {
		VALOR_UNITARIO = valor_unitario;
	}
	
	
	@Override
	public BigDecimalEx getPERCENTUAL_RATEIO() {
		return PERCENTUAL_RATEIO;
	}
	/**
	 * Replacing the instance leaves any reference a caller took earlier from getPERCENTUAL_RATEIO
	 * pointing at the old object.
	 */
	public void setPERCENTUAL_RATEIO(BigDecimalEx percentual_rateio) {
		PERCENTUAL_RATEIO = percentual_rateio;
	}
	
	@Override
	public BigDecimalEx getDESCONTO_TOTAL() {
		return DESCONTO_TOTAL;
	}
	public void setDESCONTO_TOTAL(BigDecimalEx desconto_total) {
		DESCONTO_TOTAL = desconto_total;
	}
	
	@Override
	public BigDecimalEx getACRESCIMO_TOTAL() {
		return ACRESCIMO_TOTAL;
	}
	public void setACRESCIMO_TOTAL(BigDecimalEx acrescimo_total) {
		ACRESCIMO_TOTAL = acrescimo_total;
	}
	
	@Override
	public BigDecimalEx getFRETE() {
		return FRETE;
	}
	public void setFRETE(BigDecimalEx frete) {
		FRETE = frete;
	}
	
	@Override
	public String getSEGURO() {
		return SEGURO;
	}
	public void setSEGURO(String seguro) {
		SEGURO = seguro;
	}
	
	/**
	 * TOTAL_BRUTO, TOTAL_ITEM and TOTAL_NOTA are stored as given; none is recomputed here from
	 * quantity, unit value, discount or surcharge.
	 */
	@Override
	public BigDecimalEx getTOTAL_BRUTO() {
		return TOTAL_BRUTO;
	}
	public void setTOTAL_BRUTO(BigDecimalEx total_bruto) {
		TOTAL_BRUTO = total_bruto;
	}
	
	@Override
	public BigDecimalEx getTOTAL_ITEM() {
		return TOTAL_ITEM;
	}
	public void setTOTAL_ITEM(BigDecimalEx total_item) {
		TOTAL_ITEM = total_item;
	}
	
	@Override
	public BigDecimalEx getTOTAL_NOTA() {
		return TOTAL_NOTA;
	}
	public void setTOTAL_NOTA(BigDecimalEx total_nota) {
		TOTAL_NOTA = total_nota;
	}
	
	@Override
	public String getSOMAR_TOTAL_NOTA() {
		return SOMAR_TOTAL_NOTA;
	}
	/**
	 * Passing null here makes getSOMAR_TOTAL_NOTA return null instead of the "S" default.
	 */
	public void setSOMAR_TOTAL_NOTA(String somar_total_nota) {
		SOMAR_TOTAL_NOTA = somar_total_nota;
	}
	
	@Override
	public String getATENDIMENTO() {
		return ATENDIMENTO;
	}
	public void setATENDIMENTO(String atendimento) {
		ATENDIMENTO = atendimento;
	}
	
	@Override
	public String getATENDIMENTO_ITEM() {
		return ATENDIMENTO_ITEM;
	}
	public void setATENDIMENTO_ITEM(String atendimento_item) {
		ATENDIMENTO_ITEM = atendimento_item;
	}
	
	@Override
	public String getDADOS_COMPLEMENTARES() {
		return DADOS_COMPLEMENTARES;
	}
	public void setDADOS_COMPLEMENTARES(String dados_complementares) {
		DADOS_COMPLEMENTARES = dados_complementares;
	}
	
	@Override
	public String getINFORMACAO_ADICIONAL() {
		return INFORMACAO_ADICIONAL;
	}
	public void setINFORMACAO_ADICIONAL(String informacao_adicional) {
		INFORMACAO_ADICIONAL = informacao_adicional;
	}
	
	@Override
	public String getOPERACAO_FISCAL() {
		return OPERACAO_FISCAL;
	}
	public void setOPERACAO_FISCAL(String operacao_fiscal) {
		OPERACAO_FISCAL = operacao_fiscal;
	}
	
	@Override
	public TributacaoIPI getIPI() {
		return IPI;
	}
	/**
	 * Storing null here makes getIPI return null, which ends the no-null state a fresh item starts
	 * in.
	 */
	public void setIPI(TributacaoIPI ipi) {
		IPI = ipi;
	}
	
	@Override
	public TributacaoICMS getICMS() {
		return ICMS;
	}
	public void setICMS(TributacaoICMS icms) {
		ICMS = icms;
	}
	
	@Override
	public TributacaoOutras getOUTROS_IMPOSTOS() {
		return OUTROS_IMPOSTOS;
	}
	public void setOUTROS_IMPOSTOS(TributacaoOutras outros_impostos) {
		OUTROS_IMPOSTOS = outros_impostos;
	}

	@Override
	public String getPRODUTO_GLP_PERCENTUAL_DERIVADO() {
		return PRODUTO_GLP_PERCENTUAL_DERIVADO;
	}

	public void setPRODUTO_GLP_PERCENTUAL_DERIVADO(String PRODUTO_GLP_PERCENTUAL_DERIVADO) {
		this.PRODUTO_GLP_PERCENTUAL_DERIVADO = PRODUTO_GLP_PERCENTUAL_DERIVADO;
	}

	@Override
	public String getPRODUTO_GLP_PERCENTUAL_NACIONAL() {
		return PRODUTO_GLP_PERCENTUAL_NACIONAL;
	}

	public void setPRODUTO_GLP_PERCENTUAL_NACIONAL(String PRODUTO_GLP_PERCENTUAL_NACIONAL) {
		this.PRODUTO_GLP_PERCENTUAL_NACIONAL = PRODUTO_GLP_PERCENTUAL_NACIONAL;
	}

	@Override
	public String getPRODUTO_GLP_PERCENTUAL_IMPORTADO() {
		return PRODUTO_GLP_PERCENTUAL_IMPORTADO;
	}

	public void setPRODUTO_GLP_PERCENTUAL_IMPORTADO(String PRODUTO_GLP_PERCENTUAL_IMPORTADO) {
		this.PRODUTO_GLP_PERCENTUAL_IMPORTADO = PRODUTO_GLP_PERCENTUAL_IMPORTADO;
	}

	@Override
	public String getPRODUTO_GLP_VALOR_PARTIDA() {
		return PRODUTO_GLP_VALOR_PARTIDA;
	}

	public void setPRODUTO_GLP_VALOR_PARTIDA(String PRODUTO_GLP_VALOR_PARTIDA) {
		this.PRODUTO_GLP_VALOR_PARTIDA = PRODUTO_GLP_VALOR_PARTIDA;
	}

	@Override
	public String getUNIDADE_MEDIDA_TRIBUTAVEL() {
		return UNIDADE_MEDIDA_TRIBUTAVEL;
	}

	public void setUNIDADE_MEDIDA_TRIBUTAVEL(String UNIDADE_MEDIDA_TRIBUTAVEL) {
		this.UNIDADE_MEDIDA_TRIBUTAVEL = UNIDADE_MEDIDA_TRIBUTAVEL;
	}

	@Override
	public String getQUANTIDADE_TRIBUTAVEL() {
		return QUANTIDADE_TRIBUTAVEL;
	}

	public void setQUANTIDADE_TRIBUTAVEL(String QUANTIDADE_TRIBUTAVEL) {
		this.QUANTIDADE_TRIBUTAVEL = QUANTIDADE_TRIBUTAVEL;
	}

}
