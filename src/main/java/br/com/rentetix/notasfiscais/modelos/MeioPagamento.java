/*
 * Describes one payment entry of a note as Gson maps it to and from upper-case JSON keys. Card
 * data, the operator and beneficiary CNPJs, the terminal id and the payment date are plain strings
 * with no format check. The type, the cash-or-term indicator and the state go through
 * TiposMeioPagamento, IndicadoresFormaPagamento and Estados. Every field is an object type, so any
 * key missing from the JSON leaves its field null.
 */
package br.com.rentetix.notasfiscais.modelos;

import com.google.gson.annotations.SerializedName;

public class MeioPagamento {
    @SerializedName("CARTAO_AUTORIZACAO")
    private String cartaoAutorizacao;

    @SerializedName("CARTAO_BANDEIRA")
    private String cartaoBandeira;

    @SerializedName("CNPJ_OPERADORA")
    private String cnpjOperadora;

    @SerializedName("INTEGRACAO_OPERADORA")
    private String integracaoOperadora;

    @SerializedName("TIPO")
    private TiposMeioPagamento tipo;

    /**
     * Gson matches the serialized name "0" or "1" and writes it back out as that string, while
     * getValor on the constant yields the int 0 or 1.
     */
    @SerializedName("INDICADOR_FORMA_PAGAMENTO")
    private IndicadoresFormaPagamento indicadorFormaPagamento;

    /**
     * A boxed Double, so an absent VALOR stays null instead of 0.0. Sums over several payments
     * must handle null.
     */
    @SerializedName("VALOR")
    private Double valor;

    @SerializedName("DESCRICAO")
    private String descricao;

    /**
     * Kept as received with no parsing, so a malformed date passes through unchanged.
     */
    @SerializedName("DATA_PAGAMENTO")
    private String dataPagamento;

    @SerializedName("IDENTIFICADOR_TERMINAL")
    private String identificadorTerminal;

    @SerializedName("CNPJ_BENEFICIARIO")
    private String cnpjBeneficiario;

    @SerializedName("CNPJ_PAGAMENTO")
    private String cnpjPagamento;

    /**
     * When read, accepts either the IBGE code, such as "43", or the abbreviation "RS", and is
     * written back as the code.
     */
    @SerializedName("UF_PAGAMENTO")
    private Estados UFPagamento;


    public String getCartaoAutorizacao() {
        return cartaoAutorizacao;
    }

    public void setCartaoAutorizacao(String cartaoAutorizacao) {
        this.cartaoAutorizacao = cartaoAutorizacao;
    }

    public String getCartaoBandeira() {
        return cartaoBandeira;
    }

    public void setCartaoBandeira(String cartaoBandeira) {
        this.cartaoBandeira = cartaoBandeira;
    }

    public String getCnpjOperadora() {
        return cnpjOperadora;
    }

    public void setCnpjOperadora(String cnpjOperadora) {
        this.cnpjOperadora = cnpjOperadora;
    }

    public String getIntegracaoOperadora() {
        return integracaoOperadora;
    }

    public void setIntegracaoOperadora(String integracaoOperadora) {
        this.integracaoOperadora = integracaoOperadora;
    }

    public TiposMeioPagamento getTipo() {
        return tipo;
    }

    public void setTipo(TiposMeioPagamento tipo) {
        this.tipo = tipo;
    }

    public IndicadoresFormaPagamento getIndicadorFormaPagamento() {
        return indicadorFormaPagamento;
    }

    public void setIndicadorFormaPagamento(IndicadoresFormaPagamento indicadorFormaPagamento) {
        this.indicadorFormaPagamento = indicadorFormaPagamento;
    }

    public Double getValor() {
        return valor;
    }

    public void setValor(Double valor) {
        this.valor = valor;
    }

    public String getDescricao() {
        return descricao;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }

    public String getDataPagamento() {
        return dataPagamento;
    }

    public void setDataPagamento(String dataPagamento) {
        this.dataPagamento = dataPagamento;
    }

    public String getIdentificadorTerminal() {
        return identificadorTerminal;
    }

    public void setIdentificadorTerminal(String identificadorTerminal) {
        this.identificadorTerminal = identificadorTerminal;
    }

    public String getCnpjBeneficiario() {
        return cnpjBeneficiario;
    }

    public void setCnpjBeneficiario(String cnpjBeneficiario) {
        this.cnpjBeneficiario = cnpjBeneficiario;
    }

    public String getCnpjPagamento() {
        return cnpjPagamento;
    }

    public void setCnpjPagamento(String cnpjPagamento) {
        this.cnpjPagamento = cnpjPagamento;
    }

    public Estados getUFPagamento() {
        return UFPagamento;
    }

    public void setUFPagamento(Estados UFPagamento) {
        this.UFPagamento = UFPagamento;
    }
}
