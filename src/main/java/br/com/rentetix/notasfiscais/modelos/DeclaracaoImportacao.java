/*
 * Holds one import declaration as Gson reads it from or writes it to JSON, with each field's
 * @SerializedName giving the upper-case key it maps to. Coded fields use the package's enums, so
 * Gson turns the JSON strings into constants of Estados, FormasImportacao and ViasTransporte.
 * Dates and the declaration number stay plain strings, with no parsing or format check. The
 * adicoes list holds nested DeclaracaoImportacaoAdicoes objects, and setAdicoes stores the given
 * list reference as is, so later changes to that list show through getAdicoes.
 */
package br.com.rentetix.notasfiscais.modelos;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class DeclaracaoImportacao {

    /**
     * A missing ADICOES key leaves this null rather than an empty list, so code that iterates over
     * it needs a null check first.
     */
    @SerializedName("ADICOES")
    private List<DeclaracaoImportacaoAdicoes> adicoes;

    @SerializedName("CIDADE_DESEMBARACO")
    private String cidadeDesembaraco;

    @SerializedName("CNPJ_ENCOMENDANTE")
    private String cnpjEncomendante;

    @SerializedName("CODIGO_EXPORTADOR")
    private String codigoExportador;

    /**
     * Kept as the raw JSON string with no date format enforced, so the value passes through
     * exactly as received, as does dataRegistro.
     */
    @SerializedName("DATA_DESEMBARACO")
    private String dataDesembaraco;

    @SerializedName("DATA_REGISTRO")
    private String dataRegistro;

    /**
     * When reading, Estados maps both the numeric IBGE code, such as "35", and the abbreviation,
     * such as "SP", to the same constant. Gson writes the numeric form "35" back out.
     */
    @SerializedName("ESTADO_DESEMBARACO")
    private Estados estadoDesembaraco;

    @SerializedName("ESTADO_ENCOMENDANTE")
    private Estados estadoEncomendante;

    @SerializedName("FORMA_IMPORTACAO")
    private FormasImportacao formaImportacao;

    @SerializedName("NUMERO")
    private String numero;

    /**
     * A boxed Double, so an absent VALOR_AFRMM stays null and is told apart from an explicit 0.0.
     */
    @SerializedName("VALOR_AFRMM")
    private Double valorAfrmm;

    @SerializedName("VIA_TRANSPORTE")
    private ViasTransporte viaTransporte;

    public String getCidadeDesembaraco() {
        return cidadeDesembaraco;
    }

    public void setCidadeDesembaraco(String cidadeDesembaraco) {
        this.cidadeDesembaraco = cidadeDesembaraco;
    }

    public String getCnpjEncomendante() {
        return cnpjEncomendante;
    }

    public void setCnpjEncomendante(String cnpjEncomendante) {
        this.cnpjEncomendante = cnpjEncomendante;
    }

    public String getCodigoExportador() {
        return codigoExportador;
    }

    public void setCodigoExportador(String codigoExportador) {
        this.codigoExportador = codigoExportador;
    }

    public String getDataDesembaraco() {
        return dataDesembaraco;
    }

    public void setDataDesembaraco(String dataDesembaraco) {
        this.dataDesembaraco = dataDesembaraco;
    }

    public String getDataRegistro() {
        return dataRegistro;
    }

    public void setDataRegistro(String dataRegistro) {
        this.dataRegistro = dataRegistro;
    }

    public FormasImportacao getFormaImportacao() {
        return formaImportacao;
    }

    public void setFormaImportacao(FormasImportacao formaImportacao) {
        this.formaImportacao = formaImportacao;
    }

    public String getNumero() {
        return numero;
    }

    public void setNumero(String numero) {
        this.numero = numero;
    }

    public Estados getEstadoDesembaraco() {
        return estadoDesembaraco;
    }

    public void setEstadoDesembaraco(Estados estadoDesembaraco) {
        this.estadoDesembaraco = estadoDesembaraco;
    }

    public Estados getEstadoEncomendante() {
        return estadoEncomendante;
    }

    public void setEstadoEncomendante(Estados estadoEncomendante) {
        this.estadoEncomendante = estadoEncomendante;
    }

    public Double getValorAfrmm() {
        return valorAfrmm;
    }

    public void setValorAfrmm(Double valorAfrmm) {
        this.valorAfrmm = valorAfrmm;
    }

    public ViasTransporte getViaTransporte() {
        return viaTransporte;
    }

    public void setViaTransporte(ViasTransporte viaTransporte) {
        this.viaTransporte = viaTransporte;
    }

    public List<DeclaracaoImportacaoAdicoes> getAdicoes() {
        return adicoes;
    }

    public void setAdicoes(List<DeclaracaoImportacaoAdicoes> adicoes) {
        this.adicoes = adicoes;
    }
}
