/*
 * Postal address record with nine fields that Gson binds to uppercase JSON keys through
 * @SerializedName. The text parts stay strings. MUNICIPIO and PAIS are nested objects and ESTADO
 * is an Estados value, so the JSON must carry objects for the first two.
 */
package br.com.rentetix.notasfiscais.modelos;

import com.google.gson.annotations.SerializedName;

public class Endereco {

    @SerializedName("LOGRADOURO")
    private String logradouro;

    /**
     * The house number is kept as a String, so numbers containing letters or leading zeros stay
     * intact.
     */
    @SerializedName("NUMERO")
    private String numero;

    @SerializedName("COMPLEMENTO")
    private String complemento;

    @SerializedName("BAIRRO")
    private String bairro;

    /**
     * Stored as text. For the emitente and destinatario, the validator strips the non-digits from
     * it and requires exactly 8 digits to remain.
     */
    @SerializedName("CEP")
    private String cep;

    @SerializedName("TELEFONE_CONTATO")
    private String telefoneContato;

    @SerializedName("MUNICIPIO")
    private Municipio municipio;

    @SerializedName("ESTADO")
    private Estados estado;

    /**
     * Pais.isBrasil returns true for a null codigo, so a PAIS object without CODIGO counts as
     * domestic.
     */
    @SerializedName("PAIS")
    private Pais pais;

    public String getLogradouro() {
        return logradouro;
    }

    public void setLogradouro(String logradouro) {
        this.logradouro = logradouro;
    }

    public String getNumero() {
        return numero;
    }

    public void setNumero(String numero) {
        this.numero = numero;
    }

    public String getComplemento() {
        return complemento;
    }

    public void setComplemento(String complemento) {
        this.complemento = complemento;
    }

    public String getBairro() {
        return bairro;
    }

    public void setBairro(String bairro) {
        this.bairro = bairro;
    }

    public String getCep() {
        return cep;
    }

    public void setCep(String cep) {
        this.cep = cep;
    }

    public String getTelefoneContato() {
        return telefoneContato;
    }

    public void setTelefoneContato(String telefoneContato) {
        this.telefoneContato = telefoneContato;
    }

    public Municipio getMunicipio() {
        return municipio;
    }

    public void setMunicipio(Municipio municipio) {
        this.municipio = municipio;
    }

    public Estados getEstado() {
        return estado;
    }

    public void setEstado(Estados estado) {
        this.estado = estado;
    }

    public Pais getPais() {
        return pais;
    }

    public void setPais(Pais pais) {
        this.pais = pais;
    }
}
