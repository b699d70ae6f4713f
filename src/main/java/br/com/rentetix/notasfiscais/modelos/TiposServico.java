/*
 * Numbers the service operations "1" to "14" for Gson. The codes are unpadded, so "10" reads as
 * DOWNLOAD_NF while "01" reads as null. A bare JSON number 10 also maps to DOWNLOAD_NF, because
 * Gson reads enum values as strings.
 */
package br.com.rentetix.notasfiscais.modelos;

import com.google.gson.annotations.SerializedName;

public enum TiposServico
{
    @SerializedName("1")
    STATUS_SERVICO("1"), 
    
    @SerializedName("2")
    RECEPCAO("2"),
    
    @SerializedName("3")
    RET_RECEPCAO("3"),
    
    @SerializedName("4")
    CANCELAMENTO("4"),
    
    @SerializedName("5")
    INUTILIZACAO("5"),
    
    @SerializedName("6")
    CONSULTA("6"),
    
    @SerializedName("7")
    CADASTRO("7"),
    
    @SerializedName("8")
    EVENTO("8"),
    
    @SerializedName("9")
    MANIFESTACAO("9"),
    
    @SerializedName("10")
    DOWNLOAD_NF("10"),
    
    @SerializedName("11")
    AUTORIZACAO("11"),
    
    @SerializedName("12")
    RET_AUTORIZACAO("12"),
    
    @SerializedName("13")
    CONSULTA_NFCE_QRCODE("13"),
    
    @SerializedName("14")
    CONSULTA_NAO_ENCERRADA("14");

    /**
     * Mirrors the annotation code for callers that need it outside JSON.
     */
    private final String valor;

    private TiposServico(String valor)
    {
        this.valor = valor;
    }

    public String getValor()
    {
        return this.valor;
    }
}
