/*
 * Holds four Double amounts bound by Gson to VALOR_BASE, VALOR_DESPESAS_ADUANEIRAS, VALOR and
 * VALOR_IOF. The amounts are stored independently: VALOR is not derived from the base or from the
 * other amounts here. Each field stays null when its key is absent from the JSON.
 */
package br.com.rentetix.notasfiscais.modelos.impostos;

import com.google.gson.annotations.SerializedName;

public class II {

    @SerializedName("VALOR_BASE")
    private Double valorBase;

    @SerializedName("VALOR_DESPESAS_ADUANEIRAS")
    private Double valorDespesasAduaneiras;

    @SerializedName("VALOR")
    private Double valor;

    @SerializedName("VALOR_IOF")
    private Double valorIof;

    public Double getValorBase() {
        return valorBase;
    }

    public void setValorBase(Double valorBase) {
        this.valorBase = valorBase;
    }

    public Double getValorDespesasAduaneiras() {
        return valorDespesasAduaneiras;
    }

    public void setValorDespesasAduaneiras(Double valorDespesasAduaneiras) {
        this.valorDespesasAduaneiras = valorDespesasAduaneiras;
    }

    public Double getValor() {
        return valor;
    }

    public void setValor(Double valor) {
        this.valor = valor;
    }

    public Double getValorIof() {
        return valorIof;
    }

    public void setValorIof(Double valorIof) {
        this.valorIof = valorIof;
    }
}
