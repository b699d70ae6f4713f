/*
 * Gson binds ORIGEM to a boxed Integer, UF to text and PERCENTUAL to a Double. The percentage is
 * stored exactly as sent, so nothing here fixes whether it runs from 0 to 1 or from 0 to 100.
 */
package br.com.rentetix.notasfiscais.modelos;

import com.google.gson.annotations.SerializedName;

public class ProdutoCombustivelOrigem {

    @SerializedName("ORIGEM")
    private Integer origem;

    @SerializedName("UF")
    private String uf;

    @SerializedName("PERCENTUAL")
    private Double percentual;

    public Integer getOrigem() {
        return origem;
    }

    public void setOrigem(Integer origem) {
        this.origem = origem;
    }

    public String getUf() {
        return uf;
    }

    public void setUf(String uf) {
        this.uf = uf;
    }

    public Double getPercentual() {
        return percentual;
    }

    public void setPercentual(Double percentual) {
        this.percentual = percentual;
    }
}
