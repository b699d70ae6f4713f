/*
 * Models a product behind the Produto interface. It holds identification and classification
 * strings, price lists, stock, unit of measure, extra information, grid and tax data, plus tax
 * lookup objects (NCM, IPI, ICMS, CFOP) that stay null until a setter fills them. Most members are
 * plain accessors. The few with logic are the null-guarded fuel and GLP getters that read from
 * INFORMACOES_ADICIONAIS, the unit setter that copies the unit's abbreviation into
 * UNIDADE_MEDIDA_VENDA_SIGLA, and the flag tests isKIT and possuiGrade.
 */
package com.soldanex.orders.shared;

import br.com.soldanex.produtos.Produto;
import br.com.soldanex.produtos.ProdutoTributario;
import br.com.soldanex.tributacao.CFOP;
import br.com.soldanex.tributacao.NCM;
import br.com.soldanex.tributacao.TributacaoICMS;
import br.com.soldanex.tributacao.TributacaoIPI;

import com.soldanex.orders.produtos.BNProdutoGrade;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

public class BNProduto extends BNBase implements Produto {

    /**
     * Identifiers, names and codes default to empty strings, so their getters return null only if
     * a setter stored null.
     */
    private String CODIGO_DAUERADM    = "";
    private String CODIGO_REFERENCIA  = "";
    private String CATEGORIA            = "";
    /**
     * TIPO, GRADE and KIT start as "0", so a new product reads as having no grid in possuiGrade
     * and as not a kit in isKIT.
     */
    private String TIPO                 = "0";
    private String CODIGO_BARRAS      = "";
    private String CODIGO_BARRAS_COMPRA      = "";
    private String NOME                 = "";
    private String FABRICACAO_PROPRIA   = "";
    private String FABRICANTE           = "";
    private String DISPONIBILIDADE      = "";
    private String ORIGEM             = "";
    private String GRADE                = "0";
    private String NCM                = "";
    private String CEST                = "";
    private String UNIDADE_MEDIDA_VENDA   = "";
    private String UNIDADE_MEDIDA_VENDA_SIGLA = "";
    private String DESCRICAO            = "";
    private String OBSERVACAO           = "";
    /**
     * PRECOS_GRADE and the two DIFERENCIAR_* flags default to "N", and no method here interprets
     * them; only KIT and GRADE have boolean readers.
     */
    private String PRECOS_GRADE         = "N";
    private String DIFERENCIAR_CODIGO_BARRAS  = "N";
    private String DIFERENCIAR_MEDIDAS        = "N";
    private String KIT					= "0";

    /**
     * These two start empty rather than "0", so a numeric parse of QUANTIDADE_VENDIDA on a fresh
     * product has to handle an empty string.
     */
    private String QUANTIDADE_VENDIDA       = "";
    private String DATA_ULTIMA_COMPRA       = "";

    /**
     * Collections and nested objects start as empty instances, so their getters return non-null
     * until a setter stores null. The getters hand out the same list or object, so changes made
     * through them alter this product.
     */
    private ArrayList<BNProdutoArquivo> ARQUIVOS = new ArrayList<>();
    private ArrayList<BNProdutoPreco> PRECOS = new ArrayList<>();
    private BNProdutoEstoque ESTOQUE= new BNProdutoEstoque();
    private BNUnidadeMedida DADOS_UNIDADE_MEDIDA_VENDA = new BNUnidadeMedida();
    private BNProdutoInformacoesAdicionais INFORMACOES_ADICIONAIS = new BNProdutoInformacoesAdicionais();
    private BNProdutoGrade INFORMACOES_GRADE = new BNProdutoGrade();
    private BNProdutoTributario TRIBUTARIO = new BNProdutoTributario();
    /**
     * ICMS is a list and ICMS_REPASSE a single object, both non-null by default. DADOS_ICMS below
     * is a separate value that nothing in this class derives from them.
     */
    private ArrayList<BNProdutoTributarioICMS> ICMS = new ArrayList<>();
    private BNProdutoTributarioICMSRepasse ICMS_REPASSE = new BNProdutoTributarioICMSRepasse();

    /**
     * The tax lookup objects start null, and their getters return null until set.
     */
    private NCM DADOS_NCM = null;
    private TributacaoIPI DADOS_IPI = null;
    private TributacaoICMS DADOS_ICMS = null;
    private CFOP DADOS_CFOP = null;

    @Override
    public String getCODIGO_DAUERADM() {
        return CODIGO_DAUERADM;
    }

    public void setCODIGO_DAUERADM(String CODIGO_DAUERADM) {
        this.CODIGO_DAUERADM = CODIGO_DAUERADM;
    }

    @Override
    public String getCATEGORIA() {
        return CATEGORIA;
    }

    public void setCATEGORIA(String CATEGORIA) {
        this.CATEGORIA = CATEGORIA;
    }

    @Override
    public String getTIPO() {
        return TIPO;
    }

    public void setTIPO(String TIPO) {
        this.TIPO = TIPO;
    }

    @Override
    public String getCODIGO_BARRAS() {
        return CODIGO_BARRAS;
    }

    public void setCODIGO_BARRAS(String CODIGO_BARRAS) {
        this.CODIGO_BARRAS = CODIGO_BARRAS;
    }

    @Override
    public String getNOME() {
        return NOME;
    }

    public void setNOME(String NOME) {
        this.NOME = NOME;
    }

    @Override
    public String getFABRICACAO_PROPRIA() {
        return FABRICACAO_PROPRIA;
    }

    public void setFABRICACAO_PROPRIA(String FABRICACAO_PROPRIA) {
        this.FABRICACAO_PROPRIA = FABRICACAO_PROPRIA;
    }

    @Override
    public String getFABRICANTE() {
        return FABRICANTE;
    }

    public void setFABRICANTE(String FABRICANTE) {
        this.FABRICANTE = FABRICANTE;
    }

    public String getDISPONIBILIDADE() {
        return DISPONIBILIDADE;
    }

    public void setDISPONIBILIDADE(String DISPONIBILIDADE) {
        this.DISPONIBILIDADE = DISPONIBILIDADE;
    }

    @Override
    public String getORIGEM() {
        return ORIGEM;
    }

    public void setORIGEM(String ORIGEM) {
        this.ORIGEM = ORIGEM;
    }

    public String getGRADE() {
        return GRADE;
    }

    public void setGRADE(String GRADE) {
        this.GRADE = GRADE;
    }

    @Override
    public String getNCM() {
        return NCM;
    }

    public void setNCM(String NCM) {
        this.NCM = NCM;
    }

    @Override
    public String getCEST() {
        return CEST;
    }

    public void setCEST(String cEST) {
        CEST = cEST;
    }

    @Override
    public String getUNIDADE_MEDIDA_VENDA() {
        return UNIDADE_MEDIDA_VENDA;
    }

    public void setUNIDADE_MEDIDA_VENDA(String UNIDADE_MEDIDA_VENDA) {
        this.UNIDADE_MEDIDA_VENDA = UNIDADE_MEDIDA_VENDA;
    }

    @Override
    public String getUNIDADE_MEDIDA_VENDA_SIGLA() {
        return UNIDADE_MEDIDA_VENDA_SIGLA;
    }

    public void setUNIDADE_MEDIDA_VENDA_SIGLA(String UNIDADE_MEDIDA_VENDA_SIGLA) {
        this.UNIDADE_MEDIDA_VENDA_SIGLA = UNIDADE_MEDIDA_VENDA_SIGLA;
    }

    /**
     * These fuel and GLP getters delegate to INFORMACOES_ADICIONAIS and return "" when it has been
     * set to null, so interface callers get an empty string instead of a NullPointerException.
     */
    @Override
    public String getCOMBUSTIVEL_CODIGO_ANP() {
        return INFORMACOES_ADICIONAIS != null ? INFORMACOES_ADICIONAIS.getCOMBUSTIVEL_CODIGO_ANP() : "";
    }

    @Override
    public String getCOMBUSTIVEL_DESCRICAO_ANP() {
        return INFORMACOES_ADICIONAIS != null ? INFORMACOES_ADICIONAIS.getCOMBUSTIVEL_DESCRICAO_ANP() : "";
    }

    // Combustíveis - GLP
    @Override
    public String getGLP_PERCENTUAL_DERIVADO() {
        return INFORMACOES_ADICIONAIS != null ? INFORMACOES_ADICIONAIS.getGLP_PERCENTUAL_DERIVADO() : "";
    }

    @Override
    public String getGLP_PERCENTUAL_NACIONAL() {
        return INFORMACOES_ADICIONAIS != null ? INFORMACOES_ADICIONAIS.getGLP_PERCENTUAL_NACIONAL() : "";
    }

    @Override
    public String getGLP_PERCENTUAL_IMPORTADO() {
        return INFORMACOES_ADICIONAIS != null ? INFORMACOES_ADICIONAIS.getGLP_PERCENTUAL_IMPORTADO() : "";
    }

    @Override
    public String getGLP_VALOR_PARTIDA() {
        return INFORMACOES_ADICIONAIS != null ? INFORMACOES_ADICIONAIS.getGLP_VALOR_PARTIDA() : "";
    }

    public String getDESCRICAO() {
        return DESCRICAO;
    }

    public void setDESCRICAO(String DESCRICAO) {
        this.DESCRICAO = DESCRICAO;
    }

    public String getOBSERVACAO() {
        return OBSERVACAO;
    }

    public void setOBSERVACAO(String OBSERVACAO) {
        this.OBSERVACAO = OBSERVACAO;
    }

    public String getPRECOS_GRADE() {
        return PRECOS_GRADE;
    }

    public void setPRECOS_GRADE(String PRECOS_GRADE) {
        this.PRECOS_GRADE = PRECOS_GRADE;
    }

    public String getDIFERENCIAR_CODIGO_BARRAS() {
        return DIFERENCIAR_CODIGO_BARRAS;
    }

    public void setDIFERENCIAR_CODIGO_BARRAS(String DIFERENCIAR_CODIGO_BARRAS) {
        this.DIFERENCIAR_CODIGO_BARRAS = DIFERENCIAR_CODIGO_BARRAS;
    }

    public String getDIFERENCIAR_MEDIDAS() {
        return DIFERENCIAR_MEDIDAS;
    }

    public void setDIFERENCIAR_MEDIDAS(String DIFERENCIAR_MEDIDAS) {
        this.DIFERENCIAR_MEDIDAS = DIFERENCIAR_MEDIDAS;
    }

    public ArrayList<BNProdutoArquivo> getARQUIVOS() {
        return ARQUIVOS;
    }

    public void setARQUIVOS(ArrayList<BNProdutoArquivo> ARQUIVOS) {
        this.ARQUIVOS = ARQUIVOS;
    }

    @Override
    public ArrayList<BNProdutoPreco> getPRECOS() {
        return PRECOS;
    }

    public void setPRECOS(ArrayList<BNProdutoPreco> PRECOS) {
        this.PRECOS = PRECOS;
    }

    public BNUnidadeMedida getDADOS_UNIDADE_MEDIDA_VENDA() {
        // When the field is null, a new empty BNUnidadeMedida is returned but not stored, so
        // changes made to it are lost.
        return DADOS_UNIDADE_MEDIDA_VENDA != null ? DADOS_UNIDADE_MEDIDA_VENDA : new BNUnidadeMedida();
    }

    /**
     * Besides storing the object, this copies its SIGLA into UNIDADE_MEDIDA_VENDA_SIGLA so the
     * abbreviation getter matches. Passing null clears the object but keeps the previous
     * abbreviation.
     */
    public void setDADOS_UNIDADE_MEDIDA_VENDA(BNUnidadeMedida DADOS_UNIDADE_MEDIDA_VENDA) {
        this.DADOS_UNIDADE_MEDIDA_VENDA = DADOS_UNIDADE_MEDIDA_VENDA;
        if (DADOS_UNIDADE_MEDIDA_VENDA != null) {
            setUNIDADE_MEDIDA_VENDA_SIGLA(DADOS_UNIDADE_MEDIDA_VENDA.getSIGLA());
        }
    }

    @Override
    public BNProdutoTributario getTRIBUTARIO() {
        return TRIBUTARIO;
    }

    /**
     * Accepts the interface type but casts it to BNProdutoTributario, so any other implementation
     * throws ClassCastException; null is stored as is.
     */
    public void setTRIBUTARIO(ProdutoTributario TRIBUTARIO) {
        this.TRIBUTARIO = ((BNProdutoTributario)TRIBUTARIO);
    }

    @Override
    public ArrayList<BNProdutoTributarioICMS> getICMS() {
        return ICMS;
    }

    public void setICMS(ArrayList<BNProdutoTributarioICMS> ICMS) {
        this.ICMS = ICMS;
    }

    @Override
    public NCM getDADOS_NCM() {
        return DADOS_NCM;
    }

    public void setDADOS_NCM(NCM DADOS_NCM) {
        this.DADOS_NCM = DADOS_NCM;
    }

    public TributacaoIPI getDADOS_IPI() {
        return DADOS_IPI;
    }

    public void setDADOS_IPI(TributacaoIPI DADOS_IPI) {
        this.DADOS_IPI = DADOS_IPI;
    }

    /**
     * Unlike the fuel getters, this returns the field directly and may be null.
     */
    public BNProdutoInformacoesAdicionais getINFORMACOES_ADICIONAIS() {
        return INFORMACOES_ADICIONAIS;
    }

    public void setINFORMACOES_ADICIONAIS(BNProdutoInformacoesAdicionais INFORMACOES_ADICIONAIS) {
        this.INFORMACOES_ADICIONAIS = INFORMACOES_ADICIONAIS;
    }

    public BNProdutoEstoque getESTOQUE() {
        return ESTOQUE;
    }

    public void setESTOQUE(BNProdutoEstoque ESTOQUE) {
        this.ESTOQUE = ESTOQUE;
    }

    @Override
    public BNProdutoGrade getINFORMACOES_GRADE() {
        return INFORMACOES_GRADE;
    }

    public void setINFORMACOES_GRADE(BNProdutoGrade INFORMACOES_GRADE) {
        this.INFORMACOES_GRADE = INFORMACOES_GRADE;
    }

    public TributacaoICMS getDADOS_ICMS() {
        return DADOS_ICMS;
    }

    public void setDADOS_ICMS(TributacaoICMS DADOS_ICMS) {
        this.DADOS_ICMS = DADOS_ICMS;
    }

    public CFOP getDADOS_CFOP() {
        return DADOS_CFOP;
    }

    public void setDADOS_CFOP(CFOP DADOS_CFOP) {
        this.DADOS_CFOP = DADOS_CFOP;
    }

    public String getCODIGO_REFERENCIA() {
        return CODIGO_REFERENCIA;
    }

    public void setCODIGO_REFERENCIA(String CODIGO_REFERENCIA) {
        this.CODIGO_REFERENCIA = CODIGO_REFERENCIA;
    }

    public String getCODIGO_BARRAS_COMPRA() {
        return CODIGO_BARRAS_COMPRA;
    }

    public void setCODIGO_BARRAS_COMPRA(String CODIGO_BARRAS_COMPRA) {
        this.CODIGO_BARRAS_COMPRA = CODIGO_BARRAS_COMPRA;
    }

    /**
     * True only for exactly "1". Null, blank, "0" or any other text such as " 1" gives false.
     */
    public boolean isKIT() {
        return !StringUtils.isBlank(KIT) && KIT.equals("1");
    }

    public void setKIT(String kit) {
        KIT = kit;
    }

    @Override
    public BNProdutoTributarioICMSRepasse getICMS_REPASSE() {
        return ICMS_REPASSE;
    }

    public void setICMS_REPASSE(BNProdutoTributarioICMSRepasse ICMS_REPASSE) {
        this.ICMS_REPASSE = ICMS_REPASSE;
    }

    public String getQUANTIDADE_VENDIDA() {
        return QUANTIDADE_VENDIDA;
    }

    public void setQUANTIDADE_VENDIDA(String QUANTIDADE_VENDIDA) {
        this.QUANTIDADE_VENDIDA = QUANTIDADE_VENDIDA;
    }

    public String getDATA_ULTIMA_COMPRA() {
        return DATA_ULTIMA_COMPRA;
    }

    public void setDATA_ULTIMA_COMPRA(String DATA_ULTIMA_COMPRA) {
        this.DATA_ULTIMA_COMPRA = DATA_ULTIMA_COMPRA;
    }

    /**
     * False when GRADE is null, blank or exactly "0". Any other value, for example "3" or even
     * "00", counts as having a grid.
     */
    public boolean possuiGrade() {
        return !(StringUtils.isBlank(GRADE) || GRADE.equals("0"));
    }

    /**
     * Returns null, while getCODIGO_INTEGRACAO returns "", so callers must check the two
     * differently.
     */
    @Override
    public String getCODIGO_FORNECEDOR() {
        return null;
    }

    @Override
    public String getCODIGO_INTEGRACAO() {
        return "";
    }

}
