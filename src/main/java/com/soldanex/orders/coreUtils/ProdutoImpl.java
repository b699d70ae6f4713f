/*
 * Implements Produto as a snapshot of a BNProduto, or as an empty product with defaults when built
 * with no arguments. The mapping constructor copies identification, classification and unit
 * strings, and pulls fuel and GLP data from an optional additional-information object. It takes
 * the tax, NCM, grade and ICMS repasse objects by reference. ICMS entries and prices are copied
 * into lists owned by this object, while the entries themselves stay shared. Getters return fields
 * directly; setters exist only for the supplier and integration codes, the ICMS repasse and the
 * GLP strings.
 */
package com.soldanex.orders.coreUtils;

import br.com.soldanex.produtos.Produto;
import br.com.soldanex.produtos.ProdutoGrade;
import br.com.soldanex.produtos.ProdutoPreco;
import br.com.soldanex.produtos.ProdutoTributario;
import br.com.soldanex.produtos.ProdutoTributarioICMS;
import br.com.soldanex.produtos.ProdutoTributarioICMSRepasse;
import br.com.soldanex.tributacao.NCM;

import com.soldanex.orders.shared.BNProduto;
import com.soldanex.orders.shared.BNProdutoTributario;
import com.soldanex.orders.shared.BNProdutoTributarioICMSRepasse;

import java.util.ArrayList;
import java.util.List;

public
class ProdutoImpl implements Produto {
  private String CODIGO = "";
  private String CODIGO_DAUERADM = "";
  /**
   * Supplier and integration codes are never read from BNProduto; they stay empty until their
   * setters are called.
   */
  private String CODIGO_FORNECEDOR = "";
  private String CODIGO_INTEGRACAO = "";
  /**
   * TIPO starts as "0" rather than an empty string, but the mapping constructor overwrites it with
   * the source value.
   */
  private String TIPO = "0";
  private String CODIGO_BARRAS = "";
  private String NOME = "";
  private String FABRICACAO_PROPRIA = "";
  private String ORIGEM = "";
  private String NCM = "";
  private String CEST = "";
  
  private String UNIDADE_MEDIDA_VENDA = "";
  private String UNIDADE_MEDIDA_VENDA_SIGLA  = "";
  private String COMBUSTIVEL_CODIGO_ANP      = "";
  private String COMBUSTIVEL_DESCRICAO_ANP   = "";
  private String CATEGORIA                   = "";
  private String FABRICANTE                  = "";
  /**
   * The GLP values are kept as strings exactly as the source supplies them; no parsing to numbers
   * happens here.
   */
  private String GLP_PERCENTUAL_DERIVADO        = "";
  private String GLP_PERCENTUAL_NACIONAL        = "";
  private String GLP_PERCENTUAL_IMPORTADO       = "";
  private String GLP_VALOR_PARTIDA              = "";
  
  private BNProdutoTributario TRIBUTARIO = new BNProdutoTributario();
  private ArrayList<ProdutoTributarioICMS> ICMS = new ArrayList<>();
  private ProdutoTributarioICMSRepasse ICMS_REPASSE = new BNProdutoTributarioICMSRepasse();
  
  /**
   * DADOS_NCM and INFORMACOES_GRADE start as null, so callers of a no-arg instance must handle
   * null for both.
   */
  private NCM DADOS_NCM = null;
  private ArrayList<ProdutoPreco> PRECOS = new ArrayList<>();

  private ProdutoGrade INFORMACOES_GRADE;
  
  public
  ProdutoImpl() {}

  /**
   * Inicializa o produto com dados referentes à classe de mapeamento
   * BNProduto
   */
  public 
  ProdutoImpl(BNProduto produto) {
    // produto is dereferenced without a null check, so the mapping constructor needs a non-null
    // source.
    this.CODIGO =  produto.getCODIGO();
    this.CODIGO_DAUERADM = produto.getCODIGO_DAUERADM();
    this.TIPO = produto.getTIPO();
    this.CODIGO_BARRAS = produto.getCODIGO_BARRAS();
    this.NOME = produto.getNOME();
    this.FABRICACAO_PROPRIA = produto.getFABRICACAO_PROPRIA();
    this.ORIGEM = produto.getORIGEM();
    this.CATEGORIA   = produto.getCATEGORIA();
    this.FABRICANTE  = produto.getFABRICANTE();
    this.INFORMACOES_GRADE = produto.getINFORMACOES_GRADE();

    this.NCM = produto.getNCM();
    this.CEST = produto.getCEST();
    this.UNIDADE_MEDIDA_VENDA = produto.getUNIDADE_MEDIDA_VENDA();
    this.UNIDADE_MEDIDA_VENDA_SIGLA  = produto.getUNIDADE_MEDIDA_VENDA_SIGLA();

    // When the source has no additional information, the six fuel and GLP fields keep their
    // empty-string defaults instead of becoming null.
    if (produto.getINFORMACOES_ADICIONAIS() != null) {
      this.COMBUSTIVEL_CODIGO_ANP = produto.getINFORMACOES_ADICIONAIS().getCOMBUSTIVEL_CODIGO_ANP();
      this.COMBUSTIVEL_DESCRICAO_ANP = produto.getINFORMACOES_ADICIONAIS().getCOMBUSTIVEL_DESCRICAO_ANP();
      this.GLP_PERCENTUAL_DERIVADO   = produto.getINFORMACOES_ADICIONAIS().getGLP_PERCENTUAL_DERIVADO();
      this.GLP_PERCENTUAL_IMPORTADO  = produto.getINFORMACOES_ADICIONAIS().getGLP_PERCENTUAL_IMPORTADO();
      this.GLP_PERCENTUAL_NACIONAL = produto.getINFORMACOES_ADICIONAIS().getGLP_PERCENTUAL_NACIONAL();
      this.GLP_VALOR_PARTIDA = produto.getINFORMACOES_ADICIONAIS().getGLP_VALOR_PARTIDA();
    }

    // Tax and NCM objects are taken by reference, so a null from the source replaces the non-null
    // TRIBUTARIO default with null.
    this.TRIBUTARIO = produto.getTRIBUTARIO();
    this.DADOS_NCM = produto.getDADOS_NCM();

    this.ICMS.clear();
    this.PRECOS.clear();

    // addAll copies the entries into this object's own lists, so later additions or removals on
    // the source lists do not show here; both source lists must be non-null.
    this.ICMS.addAll(produto.getICMS());
    this.PRECOS.addAll(produto.getPRECOS());
    // Mantém o repasse padrão quando o produto não informa um
    if (produto.getICMS_REPASSE() != null) {
      this.ICMS_REPASSE = produto.getICMS_REPASSE();
    }
  }

  public
  String getCODIGO_DAUERADM() {
    return this.CODIGO_DAUERADM;
  }

  public String getTIPO() {
    return this.TIPO;
  }

  public String getCODIGO_BARRAS() {
    return this.CODIGO_BARRAS;
  }

  public String getNOME() {
    return this.NOME;
  }

  public String getFABRICACAO_PROPRIA() {
    return this.FABRICACAO_PROPRIA;
  }

  public
  String getUNIDADE_MEDIDA_VENDA() {
    return this.UNIDADE_MEDIDA_VENDA;
  }

  public String getORIGEM() {
    return this.ORIGEM;
  }

  public String getNCM() {
    return this.NCM;
  }

  public String getCEST() {
    return this.CEST;
  }

  public
  String getUNIDADE_MEDIDA_VENDA_SIGLA() {
    return this.UNIDADE_MEDIDA_VENDA_SIGLA;
  }

  public
  String getCOMBUSTIVEL_CODIGO_ANP() {
    return this.COMBUSTIVEL_CODIGO_ANP;
  }

  public
  String getCOMBUSTIVEL_DESCRICAO_ANP() {
    return this.COMBUSTIVEL_DESCRICAO_ANP;
  }

  /**
   * Returns the BN-typed field through the wider ProdutoTributario interface.
   */
  public ProdutoTributario getTRIBUTARIO() {
    return this.TRIBUTARIO;
  }

  /**
   * The wildcard return type stops callers from adding elements, but they still read from, and can
   * remove from, the internal list itself.
   */
  public List<? extends ProdutoTributarioICMS> getICMS() {
    return this.ICMS;
  }

  public NCM getDADOS_NCM() {
    return this.DADOS_NCM;
  }
  
  public ProdutoGrade getINFORMACOES_GRADE() {
    return this.INFORMACOES_GRADE;
  }

  /**
   * Same as getICMS: the caller gets the live price list, not a copy.
   */
  public List<? extends ProdutoPreco> getPRECOS() {
    return this.PRECOS;
  }

  public
  String getCODIGO() {
    return this.CODIGO;
  }

  public String getCODIGO_FORNECEDOR() {
    return CODIGO_FORNECEDOR;
  }

  public void setCODIGO_FORNECEDOR(String codigo) {
    this.CODIGO_FORNECEDOR = codigo;
  }

  public String getCODIGO_INTEGRACAO() {
    return CODIGO_INTEGRACAO;
  }

  public void setCODIGO_INTEGRACAO(String codigo) {
    this.CODIGO_INTEGRACAO = codigo;
  }
  
  public String getCATEGORIA() {
    return this.CATEGORIA;
  }

  public String getFABRICANTE() {
    return this.FABRICANTE;
  }
  
  public ProdutoTributarioICMSRepasse getICMS_REPASSE() {
    return this.ICMS_REPASSE;
  }

  /**
   * Stores the argument as given, so unlike the constructor this can set the repasse to null.
   */
  public void setICMS_REPASSE(ProdutoTributarioICMSRepasse ICMS_REPASSE) {
    this.ICMS_REPASSE = ICMS_REPASSE;
  }

  public String getGLP_PERCENTUAL_DERIVADO() {
    return this.GLP_PERCENTUAL_DERIVADO;
  }

  public void setGLP_PERCENTUAL_DERIVADO(String GLP_PERCENTUAL_DERIVADO) {
    this.GLP_PERCENTUAL_DERIVADO = GLP_PERCENTUAL_DERIVADO;
  }

  public String getGLP_PERCENTUAL_NACIONAL() {
    return this.GLP_PERCENTUAL_NACIONAL;
  }

  public void setGLP_PERCENTUAL_NACIONAL(String GLP_PERCENTUAL_NACIONAL) {
    this.GLP_PERCENTUAL_NACIONAL = GLP_PERCENTUAL_NACIONAL;
  }

  public String getGLP_PERCENTUAL_IMPORTADO() {
    return this.GLP_PERCENTUAL_IMPORTADO;
  }

  public void setGLP_PERCENTUAL_IMPORTADO(String GLP_PERCENTUAL_IMPORTADO) {
    this.GLP_PERCENTUAL_IMPORTADO = GLP_PERCENTUAL_IMPORTADO;
  }

  public String getGLP_VALOR_PARTIDA() {
    return this.GLP_VALOR_PARTIDA;
  }

  public void setGLP_VALOR_PARTIDA(String GLP_VALOR_PARTIDA) {
    this.GLP_VALOR_PARTIDA = GLP_VALOR_PARTIDA;
  }
}
