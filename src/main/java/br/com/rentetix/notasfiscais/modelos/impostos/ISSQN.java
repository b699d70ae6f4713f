/*
 * Gson-mapped holder of eight ISSQN values: Doubles aliquota, valor and valorBase, Integers
 * municipio and municipioFg, Strings servico and servicoCodigo, and a TiposExibilidadesISS enum.
 * Values go in and out unchanged with no defaults, so each field is null until set or read from
 * JSON.
 */
package br.com.rentetix.notasfiscais.modelos.impostos;

import com.google.gson.annotations.SerializedName;

public class ISSQN {
    @SerializedName("ALIQUOTA")
    private Double aliquota;

    @SerializedName("EXIBILIDADE_ISS")
    private TiposExibilidadesISS exibilidadeIss;

    /**
     * municipio and municipioFg are separate Integers under MUNICIPIO and MUNICIPIO_FG, and
     * nothing copies one to the other when only one is present.
     */
    @SerializedName("MUNICIPIO")
    private Integer municipio;

    @SerializedName("MUNICIPIO_FG")
    private Integer municipioFg;

    /**
     * servico and servicoCodigo are both Strings, so codes keep any leading zeros or dots as sent.
     */
    @SerializedName("SERVICO")
    private String servico;

    @SerializedName("SERVICO_CODIGO")
    private String servicoCodigo;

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

    public TiposExibilidadesISS getExibilidadeIss() {
        return exibilidadeIss;
    }

    public void setExibilidadeIss(TiposExibilidadesISS exibilidadeIss) {
        this.exibilidadeIss = exibilidadeIss;
    }

    public Integer getMunicipio() {
        return municipio;
    }

    public void setMunicipio(Integer municipio) {
        this.municipio = municipio;
    }

    public Integer getMunicipioFg() {
        return municipioFg;
    }

    public void setMunicipioFg(Integer municipioFg) {
        this.municipioFg = municipioFg;
    }

    public String getServico() {
        return servico;
    }

    public void setServico(String servico) {
        this.servico = servico;
    }

    public String getServicoCodigo() {
        return servicoCodigo;
    }

    public void setServicoCodigo(String servicoCodigo) {
        this.servicoCodigo = servicoCodigo;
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
