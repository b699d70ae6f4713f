/*
 * Gson-mapped holder for the object that ICMS stores under its INTERESTADUAL key: nine Double
 * fields, each under the JSON key in its annotation. Nothing here derives one value from another
 * or checks ranges. Each field is null until set or read from JSON, and each accessor passes the
 * value straight through.
 */
package br.com.rentetix.notasfiscais.modelos.impostos;

import com.google.gson.annotations.SerializedName;

public class ICMSInterestadual {
    @SerializedName("ALIQUOTA_DESTINO")
    private Double aliquotaDestino;

    @SerializedName("ALIQUOTA_INTERESTADUAL")
    private Double aliquotaInterestadual;

    /**
     * Sits beside valorFcp with no computation linking them, so a caller changing one must update
     * the other itself.
     */
    @SerializedName("PERCENTUAL_FCP")
    private Double percentualFcp;

    @SerializedName("PERCENTUAL_PARTILHA")
    private Double percentualPartilha;

    @SerializedName("VALOR_BASE")
    private Double valorBase;

    /**
     * Kept apart from valorBase so that a separate base can travel with the FCP values; no code
     * copies one into the other.
     */
    @SerializedName("VALOR_BASE_FCP")
    private Double valorBaseFcp;

    @SerializedName("VALOR_DESTINO")
    private Double valorDestino;

    @SerializedName("VALOR_FCP")
    private Double valorFcp;

    /**
     * valorDestino and valorRemetente are stored independently, and percentualPartilha beside them
     * is never applied by this class.
     */
    @SerializedName("VALOR_REMETENTE")
    private Double valorRemetente;

    public Double getAliquotaDestino() {
        return aliquotaDestino;
    }

    public void setAliquotaDestino(Double aliquotaDestino) {
        this.aliquotaDestino = aliquotaDestino;
    }

    public Double getAliquotaInterestadual() {
        return aliquotaInterestadual;
    }

    public void setAliquotaInterestadual(Double aliquotaInterestadual) {
        this.aliquotaInterestadual = aliquotaInterestadual;
    }

    public Double getPercentualFcp() {
        return percentualFcp;
    }

    public void setPercentualFcp(Double percentualFcp) {
        this.percentualFcp = percentualFcp;
    }

    public Double getPercentualPartilha() {
        return percentualPartilha;
    }

    public void setPercentualPartilha(Double percentualPartilha) {
        this.percentualPartilha = percentualPartilha;
    }

    public Double getValorBase() {
        return valorBase;
    }

    public void setValorBase(Double valorBase) {
        this.valorBase = valorBase;
    }

    public Double getValorDestino() {
        return valorDestino;
    }

    public void setValorDestino(Double valorDestino) {
        this.valorDestino = valorDestino;
    }

    public Double getValorFcp() {
        return valorFcp;
    }

    public void setValorFcp(Double valorFcp) {
        this.valorFcp = valorFcp;
    }

    public Double getValorBaseFcp() {
        return valorBaseFcp;
    }

    public void setValorBaseFcp(Double valorBaseFcp) {
        this.valorBaseFcp = valorBaseFcp;
    }

    public Double getValorRemetente() {
        return valorRemetente;
    }

    public void setValorRemetente(Double valorRemetente) {
        this.valorRemetente = valorRemetente;
    }
}
