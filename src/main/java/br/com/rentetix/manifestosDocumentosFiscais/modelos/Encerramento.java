/*
 * Carries four text values that Gson reads and writes under the keys CHAVE_ACESSO, DATA, DOCUMENTO
 * and PROTOCOLO via @SerializedName. The class stores them as given and does no checking or
 * conversion.
 */
package br.com.rentetix.manifestosDocumentosFiscais.modelos;

import com.google.gson.annotations.SerializedName;

public class Encerramento {

    @SerializedName("CHAVE_ACESSO")
    private String chaveAcesso;

    /**
     * The date is kept as plain text, and nothing here parses or checks its layout, so any string
     * passes through unchanged.
     */
    @SerializedName("DATA")
    private String data;

    @SerializedName("DOCUMENTO")
    private String documento;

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

    public String getProtocolo() {
        return protocolo;
    }

    public void setProtocolo(String protocolo) {
        this.protocolo = protocolo;
    }
}
