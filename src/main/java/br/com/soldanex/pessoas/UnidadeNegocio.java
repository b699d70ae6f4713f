/*
 * Business-unit contract that is itself a Pessoa. It adds tax-regime settings, CNAE, municipal
 * registration, a per-state ICMS rule list and invoice settings. Every setting is a String, so
 * callers parse rates and flags themselves.
 */
package br.com.soldanex.pessoas;

import br.com.soldanex.produtos.ProdutoTributarioICMS;

import java.util.List;

public interface UnidadeNegocio extends Pessoa
{
    public String getTRIBUTACAO_MODALIDADE();    
    public String getTRIBUTACAO_SIMPLES_ICMS_ALIQUOTA();
    public String getTRIBUTACAO_ARTIGO_SC_MVA();
    public String getTRIBUTACAO_NORMAL_PIS_ALIQUOTA();
    public String getTRIBUTACAO_NORMAL_COFINS_ALIQUOTA();        
    public String getTRIBUTACAO_EXIBIR_TOTAL_TRIBUTOS();
    public String getTRIBUTACAO_SIMPLES_GERAR_CREDITO();
    public String getTRIBUTACAO_SIMPLES_EXCESSO_SUBLIMITE();
    public String getCNAE();
    public String getINSCRICAO_MUNICIPAL();
    
    /**
     * Same element type as Produto.getICMS, so unit-level and product-level ICMS rules share one
     * shape.
     */
    public List<? extends ProdutoTributarioICMS> getICMS();    
    public UnidadeNegocioNotaFiscal getNOTA_FISCAL();
}
