/*
 * Holds one DOCUMENTO value that Gson binds to that uppercase JSON key through @SerializedName,
 * with plain accessors.
 */
package br.com.rentetix.manifestosDocumentosFiscais.modelos;

import com.google.gson.annotations.SerializedName;

public class ConsultaNaoEncerrados {

    @SerializedName("DOCUMENTO")
    private String documento;

    public String getDocumento() {
        return documento;
    }

    public void setDocumento(String documento) {
        this.documento = documento;
    }
}
