/*
 * Stores five string fields that Gson maps to CHAVE_ACESSO, DATA, DOCUMENTO, JUSTIFICATIVA and
 * PROTOCOLO. The class applies no length, format or null rule to any of them.
 */
package br.com.rentetix.notasfiscais.modelos;

import com.google.gson.annotations.SerializedName;

public class Cancelamento {

    @SerializedName("CHAVE_ACESSO")
    private String chaveAcesso;

    /**
     * The date is kept as text, so its layout is whatever the JSON supplied.
     */
    @SerializedName("DATA")
    private String data;

    @SerializedName("DOCUMENTO")
    private String documento;

    /**
     * The justification is stored as given, with no length check in this class.
     */
    @SerializedName("JUSTIFICATIVA")
    private String justificativa;

    @SerializedName("PROTOCOLO")
    private String protocolo;

    public String getChaveAcesso() {
        return chaveAcesso;
    }

    public void setChaveAcesso(String chaveAcesso) {
        this.chaveAcesso = chaveAcesso;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getDocumento() {
        return documento;
    }

    public void setDocumento(String documento) {
        this.documento = documento;
    }

    public String getJustificativa() {
        return justificativa;
    }

    public void setJustificativa(String justificativa) {
        this.justificativa = justificativa;
    }

    public String getProtocolo() {
        return protocolo;
    }

    public void setProtocolo(String protocolo) {
        this.protocolo = protocolo;
    }
}
