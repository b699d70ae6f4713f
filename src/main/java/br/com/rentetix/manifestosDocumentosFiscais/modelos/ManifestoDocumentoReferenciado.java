/*
 * Pairs an access key with a nested Municipio object. Gson maps them to the CHAVE_ACESSO and
 * MUNICIPIO keys, so the MUNICIPIO value is read as an object with its own CODIGO and NOME keys.
 */
package br.com.rentetix.manifestosDocumentosFiscais.modelos;

import br.com.rentetix.notasfiscais.modelos.Municipio;

import com.google.gson.annotations.SerializedName;

public class ManifestoDocumentoReferenciado {

    @SerializedName("CHAVE_ACESSO")
    private String chaveAcesso;

    @SerializedName("MUNICIPIO")
    private Municipio municipio;

    public String getChaveAcesso() {
        return chaveAcesso;
    }

    public void setChaveAcesso(String chaveAcesso) {
        this.chaveAcesso = chaveAcesso;
    }

    public Municipio getMunicipio() {
        return municipio;
    }

    public void setMunicipio(Municipio municipio) {
        this.municipio = municipio;
    }
}
