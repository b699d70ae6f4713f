/*
 * Gson-mapped service details of one RPS: an ISS withheld flag, the ISS rate, the service code, a
 * description, the amount and the ISS amount. Values are stored as given; nothing here computes
 * one from another or checks them against each other.
 */
package br.com.rentetix.nfse.modelos;

import com.google.gson.annotations.SerializedName;

public class Servico {
    /**
     * The capitalised field name does not affect JSON mapping, which follows the annotation key
     * ISS_RETIDO.
     */
    @SerializedName("ISS_RETIDO")
    private Boolean ISSRetido;
    @SerializedName("ALIQUOTA_ISS")
    private Double aliquotaISS;
    @SerializedName("CODIGO_SERVICO")
    private Integer codigoServico;
    @SerializedName("DESCRICAO_SERVICO")
    private String descricaoServico;
    /**
     * Monetary amounts are boxed Double and stay null when the key is absent.
     */
    @SerializedName("VALOR")
    private Double valor;
    @SerializedName("VALOR_ISS")
    private Double valorISS;

    public Double getValor() {
        return valor;
    }

    public void setValor(Double valor) {
        this.valor = valor;
    }

    public Double getAliquotaISS() {
        return aliquotaISS;
    }

    public void setAliquotaISS(Double aliquotaISS) {
        this.aliquotaISS = aliquotaISS;
    }

    public Double getValorISS() {
        return valorISS;
    }

    public void setValorISS(Double valorISS) {
        this.valorISS = valorISS;
    }

    public Boolean getISSRetido() {
        return ISSRetido;
    }

    public void setISSRetido(Boolean ISSRetido) {
        this.ISSRetido = ISSRetido;
    }

    public String getDescricaoServico() {
        return descricaoServico;
    }

    public void setDescricaoServico(String descricaoServico) {
        this.descricaoServico = descricaoServico;
    }

    public Integer getCodigoServico() {
        return codigoServico;
    }

    public void setCodigoServico(Integer codigoServico) {
        this.codigoServico = codigoServico;
    }
}
