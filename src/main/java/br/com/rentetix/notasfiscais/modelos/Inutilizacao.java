/*
 * Holds the fields Gson reads from ANO, DOCUMENTO, SERIE, NUMERO_NOTA_FISCAL_INICIAL,
 * NUMERO_NOTA_FISCAL_FINAL and JUSTIFICATIVA. The class stores the values only and applies no
 * checks to any of them.
 */
package br.com.rentetix.notasfiscais.modelos;

import com.google.gson.annotations.SerializedName;

public class Inutilizacao {

    /**
     * The year is kept as a String, so its digit count is whatever the JSON gave.
     */
    @SerializedName("ANO")
    private String ano;

    @SerializedName("DOCUMENTO")
    private String documento;

    @SerializedName("SERIE")
    private Integer serie;

    /**
     * The start and end of the numbered range are two separate boxed Integers. Either can be null
     * when its key is absent, so unboxing needs a null check first.
     */
    @SerializedName("NUMERO_NOTA_FISCAL_INICIAL")
    private Integer numeroNotaFiscalInicial;

    @SerializedName("NUMERO_NOTA_FISCAL_FINAL")
    private Integer numeroNotaFiscalFinal;

    @SerializedName("JUSTIFICATIVA")
    private String justificativa;

    public String getAno() {
        return ano;
    }

    public void setAno(String ano) {
        this.ano = ano;
    }

    public String getDocumento() {
        return documento;
    }

    public void setDocumento(String documento) {
        this.documento = documento;
    }

    public Integer getSerie() {
        return serie;
    }

    public void setSerie(Integer serie) {
        this.serie = serie;
    }

    public Integer getNumeroNotaFiscalInicial() {
        return numeroNotaFiscalInicial;
    }

    public void setNumeroNotaFiscalInicial(Integer numeroNotaFiscalInicial) {
        this.numeroNotaFiscalInicial = numeroNotaFiscalInicial;
    }

    public Integer getNumeroNotaFiscalFinal() {
        return numeroNotaFiscalFinal;
    }

    public void setNumeroNotaFiscalFinal(Integer numeroNotaFiscalFinal) {
        this.numeroNotaFiscalFinal = numeroNotaFiscalFinal;
    }

    public String getJustificativa() {
        return justificativa;
    }

    public void setJustificativa(String justificativa) {
        this.justificativa = justificativa;
    }
}
