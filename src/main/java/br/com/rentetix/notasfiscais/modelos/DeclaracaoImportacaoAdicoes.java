/*
 * Gson binds NUMERO, SEQUENCIA, CODIGO_FABRICANTE and VALOR_DESCONTO to these fields. The numbers
 * use boxed types, so any key absent from the JSON leaves its field null instead of zero.
 */
package br.com.rentetix.notasfiscais.modelos;

import com.google.gson.annotations.SerializedName;

public class DeclaracaoImportacaoAdicoes {

    @SerializedName("NUMERO")
    private Integer numero;

    @SerializedName("SEQUENCIA")
    private Integer sequencia;

    @SerializedName("CODIGO_FABRICANTE")
    private String codigoFabricante;

    /**
     * This is a Double, so the discount is held as binary floating point: a JSON value such as 0.1
     * is stored as the nearest double, not exactly.
     */
    @SerializedName("VALOR_DESCONTO")
    private Double valorDesconto;

    public Integer getNumero() {
        return numero;
    }

    public void setNumero(Integer numero) {
        this.numero = numero;
    }

    public Integer getSequencia() {
        return sequencia;
    }

    public void setSequencia(Integer sequencia) {
        this.sequencia = sequencia;
    }

    public String getCodigoFabricante() {
        return codigoFabricante;
    }

    public void setCodigoFabricante(String codigoFabricante) {
        this.codigoFabricante = codigoFabricante;
    }

    public Double getValorDesconto() {
        return valorDesconto;
    }

    public void setValorDesconto(Double valorDesconto) {
        this.valorDesconto = valorDesconto;
    }
}
