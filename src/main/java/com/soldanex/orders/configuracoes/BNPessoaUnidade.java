/*
 * Holds one business unit's settings as a serializable bean: tax regime values and rates for ICMS,
 * PIS and COFINS, decimal-place options for product values and quantities, and sale price rules.
 * It also nests a BNPessoa, the invoice settings in BNPessoaUnidadeNotaFiscal and two lists of tax
 * rows. Every scalar, rates included, is kept as a String whose unset default is empty, so callers
 * must parse values themselves. Nested objects and lists are created at construction, so a new
 * instance has no null members; getters hand out those same objects and setters replace them by
 * reference.
 */
package com.soldanex.orders.configuracoes;

import com.soldanex.orders.shared.BNPessoa;
import com.soldanex.orders.shared.BNPessoaTributacaoIeSt;
import com.soldanex.orders.shared.BNProdutoTributarioICMS;

import java.io.Serializable;
import java.util.ArrayList;

public class BNPessoaUnidade implements Serializable {

    /**
     * Most fields start as empty text; TRIBUTACAO_SIMPLES_GERAR_CREDITO starts at "N" and
     * TRIBUTACAO_EXIBIR_TOTAL_TRIBUTOS at "S", so those two flags have a defined value before
     * anything is loaded.
     */
    private String TRIBUTACAO_MODALIDADE = "";
    /**
     * Rates are text, not numbers: a value such as "18" or "18.5" is stored exactly as given, and
     * no setter checks the format, so a comma decimal or an empty string reaches whatever code
     * parses it.
     */
    private String TRIBUTACAO_SIMPLES_ICMS_ALIQUOTA = "";
    private String TRIBUTACAO_SIMPLES_GERAR_CREDITO = "N";
    private String TRIBUTACAO_SIMPLES_EXCESSO_SUBLIMITE = "";
    private String TRIBUTACAO_ARTIGO_SC_MVA = "";
    private String TRIBUTACAO_NORMAL_PIS_ALIQUOTA = "";
    private String TRIBUTACAO_NORMAL_COFINS_ALIQUOTA = "";
    private String TRIBUTACAO_EXIBIR_TOTAL_TRIBUTOS = "S";
    private String INSCRICAO_MUNICIPAL = "";
    private String CNAE = "";
    /**
     * These two options are stored as text only; nothing in this class applies rounding or
     * formatting based on them.
     */
    private String PRODUTO_VALOR_UNITARIO_3_DECIMAIS = "";
    private String PRODUTO_QUANTIDADE_3_DECIMAIS = "";
    private String CALCULO_PRECO_VENDA = "";
    private String MARGEM_VENDA = "";
    private String BROKER = "";

    /**
     * BNUnidadeNegocio extends BNPessoa and also holds an instance of this class, so a unit object
     * carries two person records, and nothing here keeps them in step.
     */
    private BNPessoa PESSOA = new BNPessoa();
    private BNPessoaUnidadeNotaFiscal PESSOAS_UNIDADE_NF = new BNPessoaUnidadeNotaFiscal();
    /**
     * Both tax lists are mutable ArrayLists that callers fill through the getters; the setters
     * accept null, after which the matching getter returns null.
     */
    private ArrayList<BNProdutoTributarioICMS> PESSOAS_UNIDADE_TRIBUTACAO_ICMS = new ArrayList<>();
    private ArrayList<BNPessoaTributacaoIeSt> TRIBUTACAO_IEST = new ArrayList<>();

    public BNPessoaUnidade() {
    }

    public String getTRIBUTACAO_MODALIDADE() {
        return TRIBUTACAO_MODALIDADE;
    }

    public void setTRIBUTACAO_MODALIDADE(String TRIBUTACAO_MODALIDADE) {
        this.TRIBUTACAO_MODALIDADE = TRIBUTACAO_MODALIDADE;
    }

    public String getTRIBUTACAO_SIMPLES_ICMS_ALIQUOTA() {
        return TRIBUTACAO_SIMPLES_ICMS_ALIQUOTA;
    }

    public void setTRIBUTACAO_SIMPLES_ICMS_ALIQUOTA(String TRIBUTACAO_SIMPLES_ICMS_ALIQUOTA) {
        this.TRIBUTACAO_SIMPLES_ICMS_ALIQUOTA = TRIBUTACAO_SIMPLES_ICMS_ALIQUOTA;
    }

    public String getTRIBUTACAO_SIMPLES_GERAR_CREDITO() {
        return TRIBUTACAO_SIMPLES_GERAR_CREDITO;
    }

    public void setTRIBUTACAO_SIMPLES_GERAR_CREDITO(String TRIBUTACAO_SIMPLES_GERAR_CREDITO) {
        this.TRIBUTACAO_SIMPLES_GERAR_CREDITO = TRIBUTACAO_SIMPLES_GERAR_CREDITO;
    }

    public String getTRIBUTACAO_SIMPLES_EXCESSO_SUBLIMITE() {
        return TRIBUTACAO_SIMPLES_EXCESSO_SUBLIMITE;
    }

    public void setTRIBUTACAO_SIMPLES_EXCESSO_SUBLIMITE(String TRIBUTACAO_SIMPLES_EXCESSO_SUBLIMITE) {
        this.TRIBUTACAO_SIMPLES_EXCESSO_SUBLIMITE = TRIBUTACAO_SIMPLES_EXCESSO_SUBLIMITE;
    }

    public String getTRIBUTACAO_ARTIGO_SC_MVA() {
        return TRIBUTACAO_ARTIGO_SC_MVA;
    }

    public void setTRIBUTACAO_ARTIGO_SC_MVA(String TRIBUTACAO_ARTIGO_SC_MVA) {
        this.TRIBUTACAO_ARTIGO_SC_MVA = TRIBUTACAO_ARTIGO_SC_MVA;
    }

    public String getTRIBUTACAO_NORMAL_PIS_ALIQUOTA() {
        return TRIBUTACAO_NORMAL_PIS_ALIQUOTA;
    }

    public void setTRIBUTACAO_NORMAL_PIS_ALIQUOTA(String TRIBUTACAO_NORMAL_PIS_ALIQUOTA) {
        this.TRIBUTACAO_NORMAL_PIS_ALIQUOTA = TRIBUTACAO_NORMAL_PIS_ALIQUOTA;
    }

    public String getTRIBUTACAO_NORMAL_COFINS_ALIQUOTA() {
        return TRIBUTACAO_NORMAL_COFINS_ALIQUOTA;
    }

    public void setTRIBUTACAO_NORMAL_COFINS_ALIQUOTA(String TRIBUTACAO_NORMAL_COFINS_ALIQUOTA) {
        this.TRIBUTACAO_NORMAL_COFINS_ALIQUOTA = TRIBUTACAO_NORMAL_COFINS_ALIQUOTA;
    }

    public String getTRIBUTACAO_EXIBIR_TOTAL_TRIBUTOS() {
        return TRIBUTACAO_EXIBIR_TOTAL_TRIBUTOS;
    }

    public void setTRIBUTACAO_EXIBIR_TOTAL_TRIBUTOS(String TRIBUTACAO_EXIBIR_TOTAL_TRIBUTOS) {
        this.TRIBUTACAO_EXIBIR_TOTAL_TRIBUTOS = TRIBUTACAO_EXIBIR_TOTAL_TRIBUTOS;
    }

    public String getINSCRICAO_MUNICIPAL() {
        return INSCRICAO_MUNICIPAL;
    }

    public void setINSCRICAO_MUNICIPAL(String INSCRICAO_MUNICIPAL) {
        this.INSCRICAO_MUNICIPAL = INSCRICAO_MUNICIPAL;
    }

    public String getCNAE() {
        return CNAE;
    }

    public void setCNAE(String CNAE) {
        this.CNAE = CNAE;
    }

    /**
     * Returns the stored list itself, so changes the caller makes show up in this unit and in
     * anything serialized from it afterwards.
     */
    public ArrayList<BNProdutoTributarioICMS> getPESSOAS_UNIDADE_TRIBUTACAO_ICMS() {
        return PESSOAS_UNIDADE_TRIBUTACAO_ICMS;
    }

    public void setPESSOAS_UNIDADE_TRIBUTACAO_ICMS(ArrayList<BNProdutoTributarioICMS> PESSOAS_UNIDADE_TRIBUTACAO_ICMS) {
        this.PESSOAS_UNIDADE_TRIBUTACAO_ICMS = PESSOAS_UNIDADE_TRIBUTACAO_ICMS;
    }

    public String getPRODUTO_VALOR_UNITARIO_3_DECIMAIS() {
        return PRODUTO_VALOR_UNITARIO_3_DECIMAIS;
    }

    public void setPRODUTO_VALOR_UNITARIO_3_DECIMAIS(String PRODUTO_VALOR_UNITARIO_3_DECIMAIS) {
        this.PRODUTO_VALOR_UNITARIO_3_DECIMAIS = PRODUTO_VALOR_UNITARIO_3_DECIMAIS;
    }

    public String getPRODUTO_QUANTIDADE_3_DECIMAIS() {
        return PRODUTO_QUANTIDADE_3_DECIMAIS;
    }

    public void setPRODUTO_QUANTIDADE_3_DECIMAIS(String PRODUTO_QUANTIDADE_3_DECIMAIS) {
        this.PRODUTO_QUANTIDADE_3_DECIMAIS = PRODUTO_QUANTIDADE_3_DECIMAIS;
    }

    /**
     * Returns the nested invoice settings object, not a copy, so edits made through it change this
     * unit's configuration.
     */
    public BNPessoaUnidadeNotaFiscal getPESSOAS_UNIDADE_NF() {
        return PESSOAS_UNIDADE_NF;
    }

    public void setPESSOAS_UNIDADE_NF(BNPessoaUnidadeNotaFiscal PESSOAS_UNIDADE_NF) {
        this.PESSOAS_UNIDADE_NF = PESSOAS_UNIDADE_NF;
    }

    public String getCALCULO_PRECO_VENDA() {
        return CALCULO_PRECO_VENDA;
    }

    public void setCALCULO_PRECO_VENDA(String CALCULO_PRECO_VENDA) {
        this.CALCULO_PRECO_VENDA = CALCULO_PRECO_VENDA;
    }

    public String getMARGEM_VENDA() {
        return MARGEM_VENDA;
    }

    public void setMARGEM_VENDA(String MARGEM_VENDA) {
        this.MARGEM_VENDA = MARGEM_VENDA;
    }

    public BNPessoa getPESSOA() {
        return PESSOA;
    }

    public void setPESSOA(BNPessoa PESSOA) {
        this.PESSOA = PESSOA;
    }

    public String getBROKER() {
        return BROKER;
    }

    public void setBROKER(String BROKER) {
        this.BROKER = BROKER;
    }

    /**
     * The field is declared as ArrayList rather than List, so the setter needs an ArrayList and
     * other List types must be wrapped first.
     */
    public ArrayList<BNPessoaTributacaoIeSt> getTRIBUTACAO_IEST() {
        return TRIBUTACAO_IEST;
    }

    public void setTRIBUTACAO_IEST(ArrayList<BNPessoaTributacaoIeSt> TRIBUTACAO_IEST) {
        this.TRIBUTACAO_IEST = TRIBUTACAO_IEST;
    }
}
