/*
 * Stores the values sent under the JSON keys CHAVE_ACESSO, DATA, DOCUMENTO, SEQUENCIA and
 * CORRECAO, which Gson binds through @SerializedName. No value is checked or derived here.
 */
package br.com.rentetix.notasfiscais.modelos;

import com.google.gson.annotations.SerializedName;

public class CartaCorrecao {

    @SerializedName("CHAVE_ACESSO")
    private String chaveAcesso;

    @SerializedName("DATA")
    private String data;

    @SerializedName("DOCUMENTO")
    private String documento;

    /**
     * This is a boxed Integer, so a missing SEQUENCIA key leaves it null rather than 0. Callers
     * that unbox it must handle null first.
     */
    @SerializedName("SEQUENCIA")
    private Integer sequencia;

    @SerializedName("CORRECAO")
    private String correcao;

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

    public Integer getSequencia() {
        return sequencia;
    }

    public void setSequencia(Integer sequencia) {
        this.sequencia = sequencia;
    }

    public String getCorrecao() {
        return correcao;
    }

    public void setCorrecao(String correcao) {
        this.correcao = correcao;
    }
}
