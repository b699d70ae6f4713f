/*
 * Holds ALIQUOTA, QUANTIDADE, TIPO_CALCULO, VALOR and VALOR_BASE as Gson-bound fields.
 * TIPO_CALCULO is a TiposCalculo constant and the others are boxed Doubles. Nothing is computed
 * here, so VALOR is whatever the JSON carried, not a product of rate and base.
 */
package br.com.rentetix.notasfiscais.modelos.impostos;

import com.google.gson.annotations.SerializedName;

public class ST {

    @SerializedName("ALIQUOTA")
    private Double aliquota;

    /**
     * This is a Double rather than an integer, so fractional quantities are kept.
     */
    @SerializedName("QUANTIDADE")
    private Double quantidade;

    @SerializedName("TIPO_CALCULO")
    private TiposCalculo tipoCalculo;

    @SerializedName("VALOR")
    private Double valor;

    @SerializedName("VALOR_BASE")
    private Double valorBase;

    public Double getAliquota() {
        return aliquota;
    }

    public void setAliquota(Double aliquota) {
        this.aliquota = aliquota;
    }

    public Double getQuantidade() {
        return quantidade;
    }

    public void setQuantidade(Double quantidade) {
        this.quantidade = quantidade;
    }

    public TiposCalculo getTipoCalculo() {
        return tipoCalculo;
    }

    public void setTipoCalculo(TiposCalculo tipoCalculo) {
        this.tipoCalculo = tipoCalculo;
    }

    public Double getValor() {
        return valor;
    }

    public void setValor(Double valor) {
        this.valor = valor;
    }

    public Double getValorBase() {
        return valorBase;
    }

    public void setValorBase(Double valorBase) {
        this.valorBase = valorBase;
    }
}
