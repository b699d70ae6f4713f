/*
 * Describes packed volumes: a boxed Integer count, three text labels and two Double weights, each
 * bound by Gson to its uppercase JSON key. No relation between the values is enforced.
 */
package br.com.rentetix.notasfiscais.modelos;

import com.google.gson.annotations.SerializedName;

public class TransportadoraVolumes {

    /**
     * This is boxed, so an absent QUANTIDADE stays null rather than 0.
     */
    @SerializedName("QUANTIDADE")
    private Integer quantidade;

    @SerializedName("ESPECIE")
    private String especie;

    @SerializedName("MARCA")
    private String marca;

    @SerializedName("NUMERACAO")
    private String numeracao;

    /**
     * The net and gross weights are stored independently as separate Doubles. Nothing here
     * compares them, and either one is null when its key is missing.
     */
    @SerializedName("PESO_LIQUIDO")
    private Double pesoLiquido;

    @SerializedName("PESO_BRUTO")
    private Double pesoBruto;

    public Integer getQuantidade() {
        return quantidade;
    }

    public void setQuantidade(Integer quantidade) {
        this.quantidade = quantidade;
    }

    public String getEspecie() {
        return especie;
    }

    public void setEspecie(String especie) {
        this.especie = especie;
    }

    public String getMarca() {
        return marca;
    }

    public void setMarca(String marca) {
        this.marca = marca;
    }

    public String getNumeracao() {
        return numeracao;
    }

    public void setNumeracao(String numeracao) {
        this.numeracao = numeracao;
    }

    public Double getPesoLiquido() {
        return pesoLiquido;
    }

    public void setPesoLiquido(Double pesoLiquido) {
        this.pesoLiquido = pesoLiquido;
    }

    public Double getPesoBruto() {
        return pesoBruto;
    }

    public void setPesoBruto(Double pesoBruto) {
        this.pesoBruto = pesoBruto;
    }
}
