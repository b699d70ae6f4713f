/*
 * Groups the ECF model, COO and number read from the JSON keys MODELO, COO and NUMERO. The model
 * is read through ModelosECF codes such as "2D". The two counters are boxed Integers that stay
 * null when their key is absent.
 */
package br.com.rentetix.notasfiscais.modelos;

import com.google.gson.annotations.SerializedName;

public class ECF {

    @SerializedName("MODELO")
    private ModelosECF modelo;

    @SerializedName("COO")
    private Integer COO;

    @SerializedName("NUMERO")
    private Integer numero;

    public ModelosECF getModelo() {
        return modelo;
    }

    public void setModelo(ModelosECF modelo) {
        this.modelo = modelo;
    }

    public Integer getCOO() {
        return COO;
    }

    public void setCOO(Integer COO) {
        this.COO = COO;
    }

    public Integer getNumero() {
        return numero;
    }

    public void setNumero(Integer numero) {
        this.numero = numero;
    }
}
