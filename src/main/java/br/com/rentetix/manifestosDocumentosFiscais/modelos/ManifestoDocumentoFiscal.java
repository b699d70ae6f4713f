/*
 * Holds the data of one MDF-e manifesto as Gson reads it from JSON, each field bound to the
 * upper-case key named in its SerializedName annotation. The object is a plain carrier: getters
 * hand back the stored references and setters store what they receive, with no validation or
 * copying, except that getCtes and getNfes return a new empty list when their field is null.
 * GeradorXml reaches a manifesto through autorizacao.getManifestoDocumentoFiscal() and reads the
 * emitter's address from it to build TemplateUtils.
 */
package br.com.rentetix.manifestosDocumentosFiscais.modelos;

import br.com.rentetix.notasfiscais.modelos.Estados;
import br.com.rentetix.notasfiscais.modelos.Municipio;
import br.com.rentetix.notasfiscais.modelos.Pessoa;
import br.com.rentetix.notasfiscais.modelos.ResponsavelTecnico;
import br.com.rentetix.notasfiscais.modelos.Veiculo;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * There is no explicit constructor and no field initializer, so a new or deserialised instance
 * starts with every field null until set; numbers are boxed, so an absent JSON key leaves null
 * rather than 0.
 */
public class ManifestoDocumentoFiscal {

    @SerializedName("CODIGO_NOTA_FISCAL")
    private Integer codigoNotaFiscal;

    @SerializedName("CATEGORIA_COMBINACAO_VEICULAR")
    private String categoriaCombinacaoVeicular;

    /**
     * Kept as the raw JSON text; no date parsing or format check happens here, so later code
     * receives whatever format arrived.
     */
    @SerializedName("DATA_EMISSAO")
    private String dataEmissao;

    @SerializedName("NUMERO")
    private Integer numero;

    @SerializedName("SERIE")
    private Integer serie;

    @SerializedName("UNIDADE_MEDIDA_PESO")
    private ManifestoDocumentoUnidadeMedida unidadeMedidaPeso;

    @SerializedName("PESO_CARGA")
    private Double pesoCarga;

    @SerializedName("TOTAL_CARGA")
    private Double totalCarga;

    /**
     * Nested object holding insurer, policy and responsibility; null when the JSON has no SEGURO
     * key.
     */
    @SerializedName("SEGURO")
    private ManifestoDocumentoSeguro seguro;

    @SerializedName("VEICULO")
    private Veiculo veiculo;

    /**
     * The main vehicle and the trailers share the Veiculo type; getReboques has no null guard,
     * unlike getCtes and getNfes, so callers must check for null.
     */
    @SerializedName("REBOQUES")
    private List<Veiculo> reboques;

    @SerializedName("CONTRATANTE")
    private Pessoa contratante;

    /**
     * GeradorXml dereferences emitente, its endereco and that address's municipio when building
     * the authorization XML, so this must be set on that path.
     */
    @SerializedName("EMITENTE")
    private Pessoa emitente;

    /**
     * Gson matches the JSON string against the SerializedName values of
     * ManifestoDocumentoTipoEmitente, so "2" yields CARGA_PROPRIA; an unknown string leaves null.
     */
    @SerializedName("TIPO_EMITENTE")
    private ManifestoDocumentoTipoEmitente tipoEmitente;

    @SerializedName("TIPO_TRANSPORTADOR")
    private ManifestoDocumentoTipoTransportador tipoTransportador;

    /**
     * ctes and nfes hold plain strings, while referenciasCTes and referenciasNFes hold
     * ManifestoDocumentoReferenciado objects; the two kinds are stored independently and nothing
     * here keeps them consistent.
     */
    @SerializedName("CTES")
    private List<String> ctes;

    @SerializedName("NFES")
    private List<String> nfes;

    @SerializedName("REFERENCIAS_CTES")
    private List<ManifestoDocumentoReferenciado> referenciasCTes;

    @SerializedName("REFERENCIAS_NFES")
    private List<ManifestoDocumentoReferenciado> referenciasNFes;

    @SerializedName("INFORMACAO_COMPLEMENTAR")
    private String informacaoComplementar;

    @SerializedName("VALES_PEDAGIO")
    private List<ManifestoDocumentoValePedagio> valesPedagio;

    /**
     * Loading and unloading states are single values, while the states crossed on the way form a
     * list kept in the order received.
     */
    @SerializedName("ESTADO_CARREGAMENTO")
    private Estados estadoCarregamento;

    @SerializedName("ESTADO_DESCARREGAMENTO")
    private Estados estadoDescarregamento;

    @SerializedName("ESTADOS_PERCURSO")
    private List<Estados> estadosPercurso;

    /**
     * City lists for loading and unloading are separate from the state fields above; nothing here
     * checks that a city belongs to the matching state.
     */
    @SerializedName("CIDADES_CARREGAMENTO")
    private List<Municipio> cidadesCarregamento;

    @SerializedName("CIDADES_DESCARREGAMENTO")
    private List<Municipio> cidadesDescarregamento;

    @SerializedName("VERSAO_PROCESSO")
    private String versaoProcesso;

    @SerializedName("RESPONSAVEL_TECNICO")
    private ResponsavelTecnico responsavelTecnico;

    /**
     * Returns the live list, so changes made through it alter this manifesto; the same holds for
     * every list getter except getCtes and getNfes on a null field.
     */
    public List<ManifestoDocumentoReferenciado> getReferenciasCTes() {
        return referenciasCTes;
    }

    public void setReferenciasCTes(List<ManifestoDocumentoReferenciado> referenciasCTes) {
        this.referenciasCTes = referenciasCTes;
    }

    public List<ManifestoDocumentoReferenciado> getReferenciasNFes() {
        return referenciasNFes;
    }

    public void setReferenciasNFes(List<ManifestoDocumentoReferenciado> referenciasNFes) {
        this.referenciasNFes = referenciasNFes;
    }

    public List<ManifestoDocumentoValePedagio> getValesPedagio() {
        return valesPedagio;
    }

    public void setValesPedagio(List<ManifestoDocumentoValePedagio> valesPedagio) {
        this.valesPedagio = valesPedagio;
    }

    public List<Veiculo> getReboques() {
        return reboques;
    }

    public void setReboques(List<Veiculo> reboques) {
        this.reboques = reboques;
    }

    public ManifestoDocumentoUnidadeMedida getUnidadeMedidaPeso() {
        return unidadeMedidaPeso;
    }

    public void setUnidadeMedidaPeso(ManifestoDocumentoUnidadeMedida unidadeMedidaPeso) {
        this.unidadeMedidaPeso = unidadeMedidaPeso;
    }

    public Double getPesoCarga() {
        return pesoCarga;
    }

    public void setPesoCarga(Double pesoCarga) {
        this.pesoCarga = pesoCarga;
    }

    public Double getTotalCarga() {
        return totalCarga;
    }

    public void setTotalCarga(Double totalCarga) {
        this.totalCarga = totalCarga;
    }

    public ManifestoDocumentoSeguro getSeguro() {
        return seguro;
    }

    public void setSeguro(ManifestoDocumentoSeguro seguro) {
        this.seguro = seguro;
    }

    public Veiculo getVeiculo() {
        return veiculo;
    }

    public void setVeiculo(Veiculo veiculo) {
        this.veiculo = veiculo;
    }

    /**
     * Never returns null: a null field yields a fresh empty ArrayList that is not stored, so
     * adding to it leaves the manifesto unchanged; call setCtes first to build a list up.
     */
    public List<String> getCtes() {
        return ctes == null ? new ArrayList<>() : ctes;
    }

    /**
     * Stores the list as given, null included; getCtes then masks the null for readers.
     */
    public void setCtes(List<String> ctes) {
        this.ctes = ctes;
    }

    /**
     * Same null rule as getCtes: a null field gives a new, unstored empty list.
     */
    public List<String> getNfes() {
        return nfes == null ? new ArrayList<>() : nfes;
    }

    public void setNfes(List<String> nfes) {
        this.nfes = nfes;
    }

    public String getInformacaoComplementar() {
        return informacaoComplementar;
    }

    public void setInformacaoComplementar(String informacaoComplementar) {
        this.informacaoComplementar = informacaoComplementar;
    }

    public Estados getEstadoCarregamento() {
        return estadoCarregamento;
    }

    public void setEstadoCarregamento(Estados estadoCarregamento) {
        this.estadoCarregamento = estadoCarregamento;
    }

    public Estados getEstadoDescarregamento() {
        return estadoDescarregamento;
    }

    public void setEstadoDescarregamento(Estados estadoDescarregamento) {
        this.estadoDescarregamento = estadoDescarregamento;
    }

    public List<Estados> getEstadosPercurso() {
        return estadosPercurso;
    }

    public void setEstadosPercurso(List<Estados> estadosPercurso) {
        this.estadosPercurso = estadosPercurso;
    }

    public List<Municipio> getCidadesCarregamento() {
        return cidadesCarregamento;
    }

    public void setCidadesCarregamento(List<Municipio> cidadesCarregamento) {
        this.cidadesCarregamento = cidadesCarregamento;
    }

    public List<Municipio> getCidadesDescarregamento() {
        return cidadesDescarregamento;
    }

    public void setCidadesDescarregamento(List<Municipio> cidadesDescarregamento) {
        this.cidadesDescarregamento = cidadesDescarregamento;
    }

    public String getVersaoProcesso() {
        return versaoProcesso;
    }

    public void setVersaoProcesso(String versaoProcesso) {
        this.versaoProcesso = versaoProcesso;
    }

    public ResponsavelTecnico getResponsavelTecnico() {
        return responsavelTecnico;
    }

    public void setResponsavelTecnico(ResponsavelTecnico responsavelTecnico) {
        this.responsavelTecnico = responsavelTecnico;
    }

    public String getDataEmissao() {
        return dataEmissao;
    }

    public void setDataEmissao(String dataEmissao) {
        this.dataEmissao = dataEmissao;
    }

    public Integer getCodigoNotaFiscal() {
        return codigoNotaFiscal;
    }

    public void setCodigoNotaFiscal(Integer codigoNotaFiscal) {
        this.codigoNotaFiscal = codigoNotaFiscal;
    }

    public Integer getSerie() {
        return serie;
    }

    public void setSerie(Integer serie) {
        this.serie = serie;
    }

    public Integer getNumero() {
        return numero;
    }

    public void setNumero(Integer numero) {
        this.numero = numero;
    }

    public ManifestoDocumentoTipoTransportador getTipoTransportador() {
        return tipoTransportador;
    }

    public void setTipoTransportador(ManifestoDocumentoTipoTransportador tipoTransportador) {
        this.tipoTransportador = tipoTransportador;
    }

    public ManifestoDocumentoTipoEmitente getTipoEmitente() {
        return tipoEmitente;
    }

    public void setTipoEmitente(ManifestoDocumentoTipoEmitente tipoEmitente) {
        this.tipoEmitente = tipoEmitente;
    }

    public Pessoa getEmitente() {
        return emitente;
    }

    public void setEmitente(Pessoa emitente) {
        this.emitente = emitente;
    }

    public Pessoa getContratante() {
        return contratante;
    }

    public void setContratante(Pessoa contratante) {
        this.contratante = contratante;
    }

    public String getCategoriaCombinacaoVeicular() {
        return categoriaCombinacaoVeicular;
    }

    public void setCategoriaCombinacaoVeicular(String categoriaCombinacaoVeicular) {
        this.categoriaCombinacaoVeicular = categoriaCombinacaoVeicular;
    }

}
