/*
 * Carries a manifesto's insurance details as Gson reads them: which party is responsible, that
 * party's document, the insurer as a Pessoa, and the apolice and averbacao values as text. It is a
 * plain holder with no checks; getters return and setters store the references as given.
 */
package br.com.rentetix.manifestosDocumentosFiscais.modelos;

import br.com.rentetix.notasfiscais.modelos.Pessoa;

import com.google.gson.annotations.SerializedName;

public class ManifestoDocumentoSeguro {
    
    /**
     * Gson maps JSON "1" or "2" to EMITENTE or CONTRATANTE through the enum's SerializedName
     * values; any other string leaves null.
     */
    @SerializedName("RESPONSAVEL")
    private ManifestoDocumentoSeguroResponsavel responsavel;
    
    /**
     * Free text with no format check here.
     */
    @SerializedName("RESPONSAVEL_DOCUMENTO")
    private String responsavelDocumento;
    
    /**
     * Reuses Pessoa, the same type as the manifesto's emitter and contracting party.
     */
    @SerializedName("SEGURADORA")
    private Pessoa seguradora;
    
    @SerializedName("APOLICE")
    private String apolice;
    
    @SerializedName("AVERBACAO")
    private String averbacao;

    public Pessoa getSeguradora() {
        return seguradora;
    }

    public void setSeguradora(Pessoa seguradora) {
        this.seguradora = seguradora;
    }

    public String getApolice() {
        return apolice;
    }

    public void setApolice(String apolice) {
        this.apolice = apolice;
    }

    public String getAverbacao() {
        return averbacao;
    }

    public void setAverbacao(String averbacao) {
        this.averbacao = averbacao;
    }

    public ManifestoDocumentoSeguroResponsavel getResponsavel() {
        return responsavel;
    }

    public void setResponsavel(ManifestoDocumentoSeguroResponsavel responsavel) {
        this.responsavel = responsavel;
    }

    public String getResponsavelDocumento() {
        return responsavelDocumento;
    }

    public void setResponsavelDocumento(String responsavelDocumento) {
        this.responsavelDocumento = responsavelDocumento;
    }
    
}
