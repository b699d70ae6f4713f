/*
 * Record for a party, used for both the emitente and the destinatario by the validator. It holds
 * text identifiers, CNAE as an Integer, CRT and INDICADOR_IE as enum values and a nested Endereco,
 * all bound by Gson through @SerializedName. The class only stores values; the length and format
 * rules are applied in ValidadorParametrosAutorizacao.
 */
package br.com.rentetix.notasfiscais.modelos;

import com.google.gson.annotations.SerializedName;

public class Pessoa {

    @SerializedName("NOME")
    private String nome;

    @SerializedName("APELIDO")
    private String apelido;

    /**
     * For a domestic party, the validator requires this value to pass
     * PessoasUtils.isDocumentoValido. For a foreign destinatario, only a length of 5 to 20 is
     * checked, and only when the value is present.
     */
    @SerializedName("DOCUMENTO")
    private String documento;

    /**
     * The emitente IE must be 2 to 14 digits or the word ISENTO. The destinatario IE accepts
     * digits only.
     */
    @SerializedName("IE")
    private String ie;

    /**
     * Optional. When it is not blank, the validator requires 2 to 14 digits.
     */
    @SerializedName("IEST")
    private String iest;

    @SerializedName("IM")
    private String im;

    /**
     * Optional. When it is not blank, the validator requires a destinatario value of length 8 or
     * 9.
     */
    @SerializedName("SUFRAMA")
    private String suframa;

    @SerializedName("EMAIL")
    private String email;

    @SerializedName("CNAE")
    private Integer cnae;

    @SerializedName("CRT")
    private TiposCRT crt;

    /**
     * Required only for a destinatario when the model is NFE.
     */
    @SerializedName("INDICADOR_IE")
    private IndicadoresIE indicadorIE;

    @SerializedName("ENDERECO")
    private Endereco endereco;

    public String getNome() {
        return nome;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }

    public String getApelido() {
        return apelido;
    }

    public void setApelido(String apelido) {
        this.apelido = apelido;
    }

    public String getDocumento() {
        return documento;
    }

    public void setDocumento(String documento) {
        this.documento = documento;
    }

    public String getIe() {
        return ie;
    }

    public void setIe(String ie) {
        this.ie = ie;
    }

    public String getIest() {
        return iest;
    }

    public void setIest(String iest) {
        this.iest = iest;
    }

    public String getIm() {
        return im;
    }

    public void setIm(String im) {
        this.im = im;
    }

    public String getSuframa() {
        return suframa;
    }

    public void setSuframa(String suframa) {
        this.suframa = suframa;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public Integer getCnae() {
        return cnae;
    }

    public void setCnae(Integer cnae) {
        this.cnae = cnae;
    }

    public TiposCRT getCrt() {
        return crt;
    }

    public void setCrt(TiposCRT crt) {
        this.crt = crt;
    }

    public IndicadoresIE getIndicadorIE() {
        return indicadorIE;
    }

    public void setIndicadorIE(IndicadoresIE indicadorIE) {
        this.indicadorIE = indicadorIE;
    }

    public Endereco getEndereco() {
        return endereco;
    }

    public void setEndereco(Endereco endereco) {
        this.endereco = endereco;
    }
}
