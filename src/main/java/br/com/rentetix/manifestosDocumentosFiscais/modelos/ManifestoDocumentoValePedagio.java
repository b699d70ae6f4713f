/*
 * A plain Gson bean for one ValePedagio record: each field is bound to an upper-case JSON key, and
 * the getters and setters only read or assign that field, with no checks or conversion.
 */
package br.com.rentetix.manifestosDocumentosFiscais.modelos;

import com.google.gson.annotations.SerializedName;

public class ManifestoDocumentoValePedagio {

    /**
     * The JSON key comes from the annotation, not the field name, so renaming the Java field
     * leaves the JSON unchanged, while editing the annotation changes it.
     */
    @SerializedName("CNPJ_FORNECEDORA")
    private String cnpjFornecedora;

    @SerializedName("DOCUMENTO_RESPONSAVEL")
    private String documentoResponsavel;

    @SerializedName("NUMERO_COMPROVANTE")
    private String numeroComprovante;

    @SerializedName("TIPO_VALE_PEDAGIO")
    private String tipoValePedagio;

    /**
     * A Double rather than double, so an absent VALOR key leaves null instead of 0.0; callers that
     * unbox it must allow for null.
     */
    @SerializedName("VALOR")
    private Double valor;

    public String getCnpjFornecedora() {
        return cnpjFornecedora;
    }

    public void setCnpjFornecedora(String cnpjFornecedora) {
        this.cnpjFornecedora = cnpjFornecedora;
    }

    public String getDocumentoResponsavel() {
        return documentoResponsavel;
    }

    public void setDocumentoResponsavel(String documentoResponsavel) {
        this.documentoResponsavel = documentoResponsavel;
    }

    public String getNumeroComprovante() {
        return numeroComprovante;
    }

    public void setNumeroComprovante(String numeroComprovante) {
        this.numeroComprovante = numeroComprovante;
    }

    public Double getValor() {
        return valor;
    }

    public void setValor(Double valor) {
        this.valor = valor;
    }

    public String getTipoValePedagio() {
        return tipoValePedagio;
    }

    public void setTipoValePedagio(String tipoValePedagio) {
        this.tipoValePedagio = tipoValePedagio;
    }

}
