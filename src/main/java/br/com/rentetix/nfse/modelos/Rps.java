/*
 * Gson-mapped record for one RPS, carried inside LoteRps.listaRPS. It holds the issue date, the
 * issuer and recipient Pessoa, the operation nature, number, series, a Simples Nacional flag and
 * the nested Servico. Every field is a boxed type or a reference, so each stays null when its key
 * is absent from the JSON. The accessors only read or replace the value.
 */
package br.com.rentetix.nfse.modelos;

import br.com.rentetix.notasfiscais.modelos.Pessoa;

import com.google.gson.annotations.SerializedName;

public class Rps {
    /**
     * Kept as a String exactly as received; no date format is parsed or checked here.
     */
    @SerializedName("DATA_EMISSAO")
    private String dataEmissao;
    @SerializedName("DESTINATARIO")
    private Pessoa destinatario;
    @SerializedName("EMITENTE")
    private Pessoa emitente;
    @SerializedName("NATUREZA_OPERACAO")
    private Integer naturezaOperacao;
    @SerializedName("NUMERO")
    private Integer numero;
    /**
     * Boxed Boolean, so it has three states: true, false, and null when the key is missing.
     */
    @SerializedName("OPTANTE_SIMPLES_NACIONAL")
    private Boolean optanteSimplesNacional;
    @SerializedName("SERIE")
    private String serie;
    /**
     * Nested service details, mapped from the SERVICO object by the same Gson rules as this class.
     */
    @SerializedName("SERVICO")
    private Servico servico;

    public String getDataEmissao() {
        return dataEmissao;
    }

    public void setDataEmissao(String dataEmissao) {
        this.dataEmissao = dataEmissao;
    }

    public Pessoa getDestinatario() {
        return destinatario;
    }

    public void setDestinatario(Pessoa destinatario) {
        this.destinatario = destinatario;
    }

    public Pessoa getEmitente() {
        return emitente;
    }

    public void setEmitente(Pessoa emitente) {
        this.emitente = emitente;
    }

    public Integer getNaturezaOperacao() {
        return naturezaOperacao;
    }

    public void setNaturezaOperacao(Integer naturezaOperacao) {
        this.naturezaOperacao = naturezaOperacao;
    }

    public Boolean getOptanteSimplesNacional() {
        return optanteSimplesNacional;
    }

    public void setOptanteSimplesNacional(Boolean optanteSimplesNacional) {
        this.optanteSimplesNacional = optanteSimplesNacional;
    }

    public Integer getNumero() {
        return numero;
    }

    public void setNumero(Integer numero) {
        this.numero = numero;
    }

    public String getSerie() {
        return serie;
    }

    public void setSerie(String serie) {
        this.serie = serie;
    }

    public Servico getServico() {
        return servico;
    }

    public void setServico(Servico servico) {
        this.servico = servico;
    }
}
