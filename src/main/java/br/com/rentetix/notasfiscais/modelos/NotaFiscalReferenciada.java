/*
 * Wraps a single access key string that Gson reads and writes under the JSON key CHAVE_ACESSO.
 */
package br.com.rentetix.notasfiscais.modelos;

import com.google.gson.annotations.SerializedName;

public class NotaFiscalReferenciada {

    @SerializedName("CHAVE_ACESSO")
    private String chaveAcesso;

    public String getChaveAcesso() {
        return chaveAcesso;
    }

    public void setChaveAcesso(String chaveAcesso) {
        this.chaveAcesso = chaveAcesso;
    }
}
