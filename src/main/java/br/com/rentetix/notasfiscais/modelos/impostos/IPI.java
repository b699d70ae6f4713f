/*
 * Gson-mapped holder of eleven IPI values: six Doubles, an Integer cst and four Strings
 * (cnpjProdutor, enquadramentoClasse, enquadramentoCodigo, seloCodigo). Setters store what they
 * are given and getters return it unchanged. No value is derived, formatted or validated here, and
 * unset fields are null.
 */
package br.com.rentetix.notasfiscais.modelos.impostos;

import com.google.gson.annotations.SerializedName;

public class IPI {
    @SerializedName("ALIQUOTA")
    private Double aliquota;

    /**
     * Held as a String, so punctuation and leading zeros in the JSON value pass through as
     * written; nothing here strips or length-checks it.
     */
    @SerializedName("CNPJ_PRODUTOR")
    private String cnpjProdutor;

    @SerializedName("CST")
    private Integer cst;

    /**
     * Class and code are stored as two separate Strings under their own keys; no code joins or
     * validates them.
     */
    @SerializedName("ENQUADRAMENTO_CLASSE")
    private String enquadramentoClasse;

    @SerializedName("ENQUADRAMENTO_CODIGO")
    private String enquadramentoCodigo;

    @SerializedName("QUANTIDADE")
    private Double quantidade;

    @SerializedName("SELO_CODIGO")
    private String seloCodigo;

    /**
     * A Double, unlike the String seloCodigo beside it; nothing here rounds it to a whole number.
     */
    @SerializedName("SELO_QUANTIDADE")
    private Double seloQuantidade;

    @SerializedName("VALOR")
    private Double valor;

    @SerializedName("VALOR_BASE")
    private Double valorBase;

    /**
     * quantidade and valorUnitario sit beside aliquota and valorBase, but no code here chooses
     * between the pairs or computes valor from either.
     */
    @SerializedName("VALOR_UNITARIO")
    private Double valorUnitario;

    public Double getAliquota() {
        return aliquota;
    }

    public void setAliquota(Double aliquota) {
        this.aliquota = aliquota;
    }

    public String getCnpjProdutor() {
        return cnpjProdutor;
    }

    public void setCnpjProdutor(String cnpjProdutor) {
        this.cnpjProdutor = cnpjProdutor;
    }

    public Integer getCst() {
        return cst;
    }

    public void setCst(Integer cst) {
        this.cst = cst;
    }

    public String getEnquadramentoClasse() {
        return enquadramentoClasse;
    }

    public void setEnquadramentoClasse(String enquadramentoClasse) {
        this.enquadramentoClasse = enquadramentoClasse;
    }

    public String getEnquadramentoCodigo() {
        return enquadramentoCodigo;
    }

    public void setEnquadramentoCodigo(String enquadramentoCodigo) {
        this.enquadramentoCodigo = enquadramentoCodigo;
    }

    public Double getQuantidade() {
        return quantidade;
    }

    public void setQuantidade(Double quantidade) {
        this.quantidade = quantidade;
    }

    public String getSeloCodigo() {
        return seloCodigo;
    }

    public void setSeloCodigo(String seloCodigo) {
        this.seloCodigo = seloCodigo;
    }

    public Double getSeloQuantidade() {
        return seloQuantidade;
    }

    public void setSeloQuantidade(Double seloQuantidade) {
        this.seloQuantidade = seloQuantidade;
    }

    public Double getValor() {
        return valor;
    }

    public void setValor(Double valor) {
        this.valor = valor;
    }

    public Double getValorBase() {
        return valorBase;
    }

    public void setValorBase(Double valorBase) {
        this.valorBase = valorBase;
    }

    public Double getValorUnitario() {
        return valorUnitario;
    }

    public void setValorUnitario(Double valorUnitario) {
        this.valorUnitario = valorUnitario;
    }
}
