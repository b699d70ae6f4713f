/*
 * Product contract that gets its code from HasCodigo and adds identification strings, GLP and fuel
 * fields, and nested tax views: general taxes, per-state ICMS rules, retained ICMS pass-on values,
 * NCM data and prices. getNCM gives the NCM as plain text while getDADOS_NCM gives a separate NCM
 * object, and the interface does not tie the two together.
 */
package br.com.soldanex.produtos;

import br.com.soldanex.tributacao.HasCodigo;
import br.com.soldanex.tributacao.NCM;

import java.util.List;

public interface Produto extends HasCodigo
{
    public String getTIPO();
    public String getCODIGO_BARRAS();
    public String getCODIGO_INTEGRACAO();
    public String getNOME();
    public String getNCM();
    public String getCATEGORIA();
    public String getUNIDADE_MEDIDA_VENDA();
    public String getUNIDADE_MEDIDA_VENDA_SIGLA();    
    public String getCODIGO_FORNECEDOR();
    public String getFABRICANTE();
    public String getFABRICACAO_PROPRIA();    
    public String getCODIGO_DAUERADM();

    public String getGLP_PERCENTUAL_IMPORTADO();
    public String getGLP_PERCENTUAL_NACIONAL();
    public String getGLP_PERCENTUAL_DERIVADO();
    public String getGLP_VALOR_PARTIDA();
    public String getCEST();
    public String getORIGEM();

    public String getCOMBUSTIVEL_CODIGO_ANP();
    public String getCOMBUSTIVEL_DESCRICAO_ANP();
    public ProdutoTributario getTRIBUTARIO();
    /**
     * Wildcard lists let implementers return their own subtypes; callers can read them but cannot
     * add elements.
     */
    public List<? extends ProdutoTributarioICMS> getICMS();
    public List<? extends ProdutoPreco> getPRECOS();
    
    public ProdutoGrade getINFORMACOES_GRADE();
    public ProdutoTributarioICMSRepasse getICMS_REPASSE();    
    public NCM getDADOS_NCM();
}
