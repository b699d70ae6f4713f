/*
 * Holds one nota fiscal as a Gson-mapped bean: each field carries a SerializedName key, so a Gson
 * instance can fill it from, or write it to, a JSON object with upper-case keys, and plain getters
 * and setters expose the values. Nested parts such as items, parties, transport, payments and
 * referenced documents are other model types, held by reference or in lists. A few methods go
 * beyond plain access. getIndicativoIntermediador supplies a default, possuiICMSInterestadualItem
 * combines one item's ICMS data with the destinatario, emitente and consumidorFinal fields through
 * private helpers, and exibirTagResponsavelTecnico compares the clock with a fixed cutoff. No
 * method validates or recomputes the stored totals.
 */
package br.com.rentetix.notasfiscais.modelos;

import com.google.gson.annotations.SerializedName;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * All fields use wrapper types (Integer, Double, Boolean) or object references. A key missing from
 * the JSON therefore leaves its field null rather than zero or false, and callers that unbox a
 * getter result must handle that null.
 */
public class NotaFiscal {

    /**
     * The SerializedName values are the JSON names Gson reads and writes. Renaming a Java field
     * does not change the wire format, but changing one of these strings does, and any producer or
     * consumer of the JSON must then change too.
     */
    @SerializedName("CODIGO_NOTA_FISCAL")
    private Integer codigoNotaFiscal;
    @SerializedName("NATUREZA_OPERACAO")
    private String naturezaOperacao;
    @SerializedName("SERIE")
    private Integer serie;
    @SerializedName("NUMERO_NOTA_FISCAL")
    private Integer numeroNotaFiscal;
    /**
     * Dates are kept as the raw strings from the JSON. Nothing in this class parses or checks
     * their format, so whatever text arrives is passed through unchanged.
     */
    @SerializedName("DATA_EMISSAO")
    private String dataEmissao;
    @SerializedName("DATA_SAIDA")
    private String dataSaida;
    /**
     * Several fields differ from their keys, for example tiposDocumentoFiscal under
     * TIPO_DOCUMENTO_FISCAL, destinoOperacao under DESTINATARIO_OPERACAO and urlConsulta under
     * URL_CONSULTA_NFCE. When tracing JSON, search by the key, not by the field name.
     */
    @SerializedName("TIPO_DOCUMENTO_FISCAL")
    private TiposDocumentoFiscal tiposDocumentoFiscal;
    @SerializedName("DESTINATARIO_OPERACAO")
    private DestinosOperacao destinoOperacao;
    @SerializedName("FORMATO_DANFE")
    private FormatosDanfe formatoDanfe;
    @SerializedName("FINALIDADE")
    private FinalidadesNotaFiscal finalidade;
    @SerializedName("FORMA_ATENDIMENTO")
    private FormasAtendimento formaAtendimento;
    /**
     * Can be null after deserialization when the key is absent. Read it through
     * getIndicativoIntermediador, which substitutes a default, rather than through the field
     * directly.
     */
    @SerializedName("INDICATIVO_INTERMEDIADOR")
    private IndicativoIntermediador indicativoIntermediador;
    @SerializedName("INTERMEDIADOR")
    private Intermediador intermediador;
    @SerializedName("VERSAO_PROCESSO")
    private String versaoProcesso;
    @SerializedName("DATA_CONTINGENCIA")
    private String dataContingencia;
    @SerializedName("JUSTIFICATIVA_CONTINGENCIA")
    private String justificativaContingencia;
    /**
     * List fields hold whatever list Gson or a setter supplies. They stay null, not empty, when
     * the key is missing, so iterate them only after a null check.
     */
    @SerializedName("ECFS_REFERENCIADOS")
    private List<ECF> ecfReferenciados;
    @SerializedName("NOTAS_REFERENCIADAS")
    private List<NotaFiscalReferenciada> notasReferenciadas;
    @SerializedName("ENDERECO_ENTREGA")
    private Endereco enderecoEntrega;
    @SerializedName("DOCUMENTOS_AUTORIZADOS")
    private List<String> documentosAutorizados;
    /**
     * possuiICMSInterestadualItem takes one item as an argument and does not read this list, so
     * the item passed in need not belong to it.
     */
    @SerializedName("ITENS")
    private List<NotaFiscalItem> itens;
    /**
     * Totals are stored exactly as supplied and are never summed from itens here, so keeping them
     * consistent with the items is the job of whoever sets them.
     */
    @SerializedName("TOTAL_BASE_ICMS")
    private Double totalBaseIcms;
    @SerializedName("TOTAL_VALOR_ICMS")
    private Double totalValorIcms;
    @SerializedName("TOTAL_VALOR_ICMS_DESTINO")
    private Double totalValorIcmsDestino;
    @SerializedName("TOTAL_VALOR_ICMS_DESONERADO")
    private Double totalValorIcmsDesonerado;
    @SerializedName("TOTAL_VALOR_ICMS_REMETENTE")
    private Double totalValorIcmsRemetente;
    @SerializedName("TOTAL_BASE_ICMS_ST")
    private Double totalBaseIcmsSt;
    @SerializedName("TOTAL_VALOR_ICMS_ST")
    private Double totalValorIcmsSt;
    @SerializedName("TOTAL_VALOR_PRODUTO")
    private Double totalValorProduto;
    @SerializedName("TOTAL_VALOR_FRETE")
    private Double totalValorFrete;
    @SerializedName("TOTAL_VALOR_SEGURO")
    private Double totalValorSeguro;
    @SerializedName("TOTAL_VALOR_DESCONTO")
    private Double totalValorDesconto;
    @SerializedName("TOTAL_VALOR_II")
    private Double totalValorIi;
    @SerializedName("TOTAL_VALOR_IPI")
    private Double totalValorIpi;
    @SerializedName("TOTAL_VALOR_PIS")
    private Double totalValorPis;
    @SerializedName("TOTAL_VALOR_COFINS")
    private Double totalValorCofins;
    @SerializedName("TOTAL_VALOR_DESPESAS")
    private Double totalValorDespesas;
    @SerializedName("TOTAL_VALOR_NOTA")
    private Double totalValorNota;
    @SerializedName("TOTAL_VALOR_TROCO")
    private Double totalValorTroco;
    @SerializedName("TOTAL_VALOR_TRIBUTOS")
    private Double totalValorTributos;
    @SerializedName("TOTAL_VALOR_SERVICOS")
    private Double totalValorServicos;
    @SerializedName("TOTAL_BASE_ISSQN")
    private Double totalBaseIssqn;
    @SerializedName("TOTAL_VALOR_ISSQN")
    private Double totalValorIssqn;
    @SerializedName("TOTAL_VALOR_SERVICOS_PIS")
    private Double totalValorServicosPis;
    @SerializedName("TOTAL_VALOR_SERVICOS_COFINS")
    private Double totalValorServicosCofins;
    @SerializedName("TOTAL_VALOR_RETIDO_PIS")
    private Double totalValorRetidoPis;
    @SerializedName("TOTAL_VALOR_RETIDO_COFINS")
    private Double totalValorRetidoCofins;
    @SerializedName("TOTAL_VALOR_RETIDO_CSLL")
    private Double totalValorRetidoCsll;
    @SerializedName("TOTAL_BASE_IRRF")
    private Double totalBaseIrrf;
    @SerializedName("TOTAL_VALOR_IRRF")
    private Double totalValorIrrf;
    @SerializedName("TOTAL_BASE_PREVIDENCIA")
    private Double totalBasePrevidencia;
    @SerializedName("TOTAL_VALOR_PREVIDENCIA")
    private Double totalValorPrevidencia;
    @SerializedName("MODALIDADE_FRETE")
    private ModalidadesFrete modalidadeFrete;
    @SerializedName("TRANSPORTE")
    private Transporte transporte;
    @SerializedName("DUPLICATAS")
    private List<Duplicata> duplicatas;
    @SerializedName("MEIOS_PAGAMENTO")
    private List<MeioPagamento> meioPagamentos;
    @SerializedName("INFORMACAO_FISCO")
    private String informacaoFisco;
    @SerializedName("EXPORTACAO")
    private Exportacao exportacao;
    @SerializedName("INFORMACAO_COMPLEMENTAR")
    private String informacaoComplementar;
    @SerializedName("DATA_COMPETENCIA")
    private String dataCompetencia;
    /**
     * destinatario feeds isContribuinteICMS, isPessoaFisica and isInterestadual. When it is null,
     * the ICMS check in possuiICMSInterestadualItem returns false unless the item's interstate
     * base is above zero.
     */
    @SerializedName("DESTINATARIO")
    private Pessoa destinatario;
    @SerializedName("CSC")
    private CSC csc;
    @SerializedName("URL_CONSULTA_NFCE")
    private String urlConsulta;
    /**
     * When possuiICMSInterestadualItem reaches isInterestadual and the destinatario has an
     * address, the emitente and its address must be non-null, because the emitente's state is read
     * without a null check.
     */
    @SerializedName("EMITENTE")
    private Pessoa emitente;
    /**
     * Boxed, so three states exist: true, false and absent. possuiICMSInterestadualItem treats
     * null the same as false.
     */
    @SerializedName("CONSUMIDOR_FINAL")
    private Boolean consumidorFinal;
    @SerializedName("TOTAL_VALOR_ICMS_FCP")
    private Double totalValorIcmsFcp;
    @SerializedName("TOTAL_VALOR_FCP")
    private Double totalValorFcp;
    @SerializedName("TOTAL_VALOR_FCP_ST")
    private Double totalValorFcpSt;
    @SerializedName("TOTAL_VALOR_RETIDO_FCP_ST")
    private Double totalValorRetidoFcpSt;
    @SerializedName("TOTAL_BASE_MONO_RETIDO")
    private Double totalBaseMonoRetido;
    @SerializedName("TOTAL_VALOR_MONO_RETIDO")
    private Double totalValorMonoRetido;
    @SerializedName("TOTAL_VALOR_DEVOLUCAO_IPI")
    private Double totalValorDevolucaoIpi;
    /**
     * Kept as a raw Integer code with no enum mapping, so any integer from the JSON is accepted as
     * is.
     */
    @SerializedName("MOTIVO_DESONERACAO")
    private Integer motivoDesoneracao;
    @SerializedName("RESPONSAVEL_TECNICO")
    private ResponsavelTecnico responsavelTecnico;

    @SerializedName("ORDEM_COMPRA")
    private String ordemCompra;

    public String getOrdemCompra() {
        return ordemCompra;
    }

    public void setOrdemCompra(String ordemCompra) {
        this.ordemCompra = ordemCompra;
    }

    public ResponsavelTecnico getResponsavelTecnico() {
        return responsavelTecnico;
    }

    public void setResponsavelTecnico(ResponsavelTecnico responsavelTecnico) {
        this.responsavelTecnico = responsavelTecnico;
    }

    public Integer getCodigoNotaFiscal() {
        return codigoNotaFiscal;
    }

    public void setCodigoNotaFiscal(Integer codigoNotaFiscal) {
        this.codigoNotaFiscal = codigoNotaFiscal;
    }

    public String getNaturezaOperacao() {
        return naturezaOperacao;
    }

    public void setNaturezaOperacao(String naturezaOperacao) {
        this.naturezaOperacao = naturezaOperacao;
    }

    public Integer getSerie() {
        return serie;
    }

    public void setSerie(Integer serie) {
        this.serie = serie;
    }

    public Integer getNumeroNotaFiscal() {
        return numeroNotaFiscal;
    }

    public void setNumeroNotaFiscal(Integer numeroNotaFiscal) {
        this.numeroNotaFiscal = numeroNotaFiscal;
    }

    public String getDataEmissao() {
        return dataEmissao;
    }

    public void setDataEmissao(String dataEmissao) {
        this.dataEmissao = dataEmissao;
    }

    public String getDataSaida() {
        return dataSaida;
    }

    public void setDataSaida(String dataSaida) {
        this.dataSaida = dataSaida;
    }

    public TiposDocumentoFiscal getTiposDocumentoFiscal() {
        return tiposDocumentoFiscal;
    }

    public void setTiposDocumentoFiscal(TiposDocumentoFiscal tiposDocumentoFiscal) {
        this.tiposDocumentoFiscal = tiposDocumentoFiscal;
    }

    public DestinosOperacao getDestinoOperacao() {
        return destinoOperacao;
    }

    public void setDestinoOperacao(DestinosOperacao destinoOperacao) {
        this.destinoOperacao = destinoOperacao;
    }

    public FormatosDanfe getFormatoDanfe() {
        return formatoDanfe;
    }

    public void setFormatoDanfe(FormatosDanfe formatoDanfe) {
        this.formatoDanfe = formatoDanfe;
    }

    public FinalidadesNotaFiscal getFinalidade() {
        return finalidade;
    }

    public void setFinalidade(FinalidadesNotaFiscal finalidade) {
        this.finalidade = finalidade;
    }

    public FormasAtendimento getFormaAtendimento() {
        return formaAtendimento;
    }

    public void setFormaAtendimento(FormasAtendimento formaAtendimento) {
        this.formaAtendimento = formaAtendimento;
    }

    /**
     * Never returns null. When the field is null, whether because the JSON omitted the key or a
     * caller set null, SEM_INTERMEDIADOR is returned instead. The field itself stays null, so the
     * default is not written back or serialized.
     */
    public IndicativoIntermediador getIndicativoIntermediador() {
        return indicativoIntermediador == null ?
                IndicativoIntermediador.SEM_INTERMEDIADOR : indicativoIntermediador;
    }

    /**
     * Accepts null; the getter then reports SEM_INTERMEDIADOR.
     */
    public void setIndicativoIntermediador(IndicativoIntermediador indicativoIntermediador) {
        this.indicativoIntermediador = indicativoIntermediador;
    }

    public Intermediador getIntermediador() {
        return intermediador;
    }

    public void setIntermediador(Intermediador intermediador) {
        this.intermediador = intermediador;
    }

    public String getVersaoProcesso() {
        return versaoProcesso;
    }

    public void setVersaoProcesso(String versaoProcesso) {
        this.versaoProcesso = versaoProcesso;
    }

    public String getDataContingencia() {
        return dataContingencia;
    }

    public void setDataContingencia(String dataContingencia) {
        this.dataContingencia = dataContingencia;
    }

    public String getJustificativaContingencia() {
        return justificativaContingencia;
    }

    public void setJustificativaContingencia(String justificativaContingencia) {
        this.justificativaContingencia = justificativaContingencia;
    }

    /**
     * Returns the stored list itself, not a copy, so changes made through it show up in this
     * object. The same holds for every other list getter here.
     */
    public List<ECF> getEcfReferenciados() {
        return ecfReferenciados;
    }

    public void setEcfReferenciados(List<ECF> ecfReferenciados) {
        this.ecfReferenciados = ecfReferenciados;
    }

    public List<NotaFiscalReferenciada> getNotasReferenciadas() {
        return notasReferenciadas;
    }

    public void setNotasReferenciadas(List<NotaFiscalReferenciada> notasReferenciadas) {
        this.notasReferenciadas = notasReferenciadas;
    }

    public Endereco getEnderecoEntrega() {
        return enderecoEntrega;
    }

    public void setEnderecoEntrega(Endereco enderecoEntrega) {
        this.enderecoEntrega = enderecoEntrega;
    }

    public List<String> getDocumentosAutorizados() {
        return documentosAutorizados;
    }

    public void setDocumentosAutorizados(List<String> documentosAutorizados) {
        this.documentosAutorizados = documentosAutorizados;
    }

    public List<NotaFiscalItem> getItens() {
        return itens;
    }

    public void setItens(List<NotaFiscalItem> itens) {
        this.itens = itens;
    }

    public Double getTotalBaseIcms() {
        return totalBaseIcms;
    }

    public void setTotalBaseIcms(Double totalBaseIcms) {
        this.totalBaseIcms = totalBaseIcms;
    }

    public Double getTotalValorIcms() {
        return totalValorIcms;
    }

    public void setTotalValorIcms(Double totalValorIcms) {
        this.totalValorIcms = totalValorIcms;
    }

    public Double getTotalValorIcmsDestino() {
        return totalValorIcmsDestino;
    }

    public void setTotalValorIcmsDestino(Double totalValorIcmsDestino) {
        this.totalValorIcmsDestino = totalValorIcmsDestino;
    }

    public Double getTotalValorIcmsDesonerado() {
        return totalValorIcmsDesonerado;
    }

    public void setTotalValorIcmsDesonerado(Double totalValorIcmsDesonerado) {
        this.totalValorIcmsDesonerado = totalValorIcmsDesonerado;
    }

    public Double getTotalValorIcmsRemetente() {
        return totalValorIcmsRemetente;
    }

    public void setTotalValorIcmsRemetente(Double totalValorIcmsRemetente) {
        this.totalValorIcmsRemetente = totalValorIcmsRemetente;
    }

    public Double getTotalBaseIcmsSt() {
        return totalBaseIcmsSt;
    }

    public void setTotalBaseIcmsSt(Double totalBaseIcmsSt) {
        this.totalBaseIcmsSt = totalBaseIcmsSt;
    }

    public Double getTotalValorIcmsSt() {
        return totalValorIcmsSt;
    }

    public void setTotalValorIcmsSt(Double totalValorIcmsSt) {
        this.totalValorIcmsSt = totalValorIcmsSt;
    }

    public Double getTotalValorProduto() {
        return totalValorProduto;
    }

    public void setTotalValorProduto(Double totalValorProduto) {
        this.totalValorProduto = totalValorProduto;
    }

    public Double getTotalValorFrete() {
        return totalValorFrete;
    }

    public void setTotalValorFrete(Double totalValorFrete) {
        this.totalValorFrete = totalValorFrete;
    }

    public Double getTotalValorSeguro() {
        return totalValorSeguro;
    }

    public void setTotalValorSeguro(Double totalValorSeguro) {
        this.totalValorSeguro = totalValorSeguro;
    }

    public Double getTotalValorDesconto() {
        return totalValorDesconto;
    }

    public void setTotalValorDesconto(Double totalValorDesconto) {
        this.totalValorDesconto = totalValorDesconto;
    }

    public Double getTotalValorIi() {
        return totalValorIi;
    }

    public void setTotalValorIi(Double totalValorIi) {
        this.totalValorIi = totalValorIi;
    }

    public Double getTotalValorIpi() {
        return totalValorIpi;
    }

    public void setTotalValorIpi(Double totalValorIpi) {
        this.totalValorIpi = totalValorIpi;
    }

    public Double getTotalValorPis() {
        return totalValorPis;
    }

    public void setTotalValorPis(Double totalValorPis) {
        this.totalValorPis = totalValorPis;
    }

    public Double getTotalValorCofins() {
        return totalValorCofins;
    }

    public void setTotalValorCofins(Double totalValorCofins) {
        this.totalValorCofins = totalValorCofins;
    }

    public Double getTotalValorDespesas() {
        return totalValorDespesas;
    }

    public void setTotalValorDespesas(Double totalValorDespesas) {
        this.totalValorDespesas = totalValorDespesas;
    }

    public Double getTotalValorNota() {
        return totalValorNota;
    }

    public void setTotalValorNota(Double totalValorNota) {
        this.totalValorNota = totalValorNota;
    }

    public Double getTotalValorTroco() {
        return totalValorTroco;
    }

    public void setTotalValorTroco(Double totalValorTroco) {
        this.totalValorTroco = totalValorTroco;
    }

    public Double getTotalValorTributos() {
        return totalValorTributos;
    }

    public void setTotalValorTributos(Double totalValorTributos) {
        this.totalValorTributos = totalValorTributos;
    }

    public Double getTotalValorServicos() {
        return totalValorServicos;
    }

    public void setTotalValorServicos(Double totalValorServicos) {
        this.totalValorServicos = totalValorServicos;
    }

    public Double getTotalBaseIssqn() {
        return totalBaseIssqn;
    }

    public void setTotalBaseIssqn(Double totalBaseIssqn) {
        this.totalBaseIssqn = totalBaseIssqn;
    }

    public Double getTotalValorIssqn() {
        return totalValorIssqn;
    }

    public void setTotalValorIssqn(Double totalValorIssqn) {
        this.totalValorIssqn = totalValorIssqn;
    }

    public Double getTotalValorServicosPis() {
        return totalValorServicosPis;
    }

    public void setTotalValorServicosPis(Double totalValorServicosPis) {
        this.totalValorServicosPis = totalValorServicosPis;
    }

    public Double getTotalValorServicosCofins() {
        return totalValorServicosCofins;
    }

    public void setTotalValorServicosCofins(Double totalValorServicosCofins) {
        this.totalValorServicosCofins = totalValorServicosCofins;
    }

    public Double getTotalValorRetidoPis() {
        return totalValorRetidoPis;
    }

    public void setTotalValorRetidoPis(Double totalValorRetidoPis) {
        this.totalValorRetidoPis = totalValorRetidoPis;
    }

    public Double getTotalValorRetidoCofins() {
        return totalValorRetidoCofins;
    }

    public void setTotalValorRetidoCofins(Double totalValorRetidoCofins) {
        this.totalValorRetidoCofins = totalValorRetidoCofins;
    }

    public Double getTotalValorRetidoCsll() {
        return totalValorRetidoCsll;
    }

    public void setTotalValorRetidoCsll(Double totalValorRetidoCsll) {
        this.totalValorRetidoCsll = totalValorRetidoCsll;
    }

    public Double getTotalBaseIrrf() {
        return totalBaseIrrf;
    }

    public void setTotalBaseIrrf(Double totalBaseIrrf) {
        this.totalBaseIrrf = totalBaseIrrf;
    }

    public Double getTotalValorIrrf() {
        return totalValorIrrf;
    }

    public void setTotalValorIrrf(Double totalValorIrrf) {
        this.totalValorIrrf = totalValorIrrf;
    }

    public Double getTotalBasePrevidencia() {
        return totalBasePrevidencia;
    }

    public void setTotalBasePrevidencia(Double totalBasePrevidencia) {
        this.totalBasePrevidencia = totalBasePrevidencia;
    }

    public Double getTotalValorPrevidencia() {
        return totalValorPrevidencia;
    }

    public void setTotalValorPrevidencia(Double totalValorPrevidencia) {
        this.totalValorPrevidencia = totalValorPrevidencia;
    }

    public ModalidadesFrete getModalidadeFrete() {
        return modalidadeFrete;
    }

    public void setModalidadeFrete(ModalidadesFrete modalidadeFrete) {
        this.modalidadeFrete = modalidadeFrete;
    }

    public Transporte getTransporte() {
        return transporte;
    }

    public void setTransporte(Transporte transporte) {
        this.transporte = transporte;
    }

    public List<Duplicata> getDuplicatas() {
        return duplicatas;
    }

    public void setDuplicatas(List<Duplicata> duplicatas) {
        this.duplicatas = duplicatas;
    }

    public List<MeioPagamento> getMeioPagamentos() {
        return meioPagamentos;
    }

    public void setMeioPagamentos(List<MeioPagamento> meioPagamentos) {
        this.meioPagamentos = meioPagamentos;
    }

    public String getInformacaoFisco() {
        return informacaoFisco;
    }

    public void setInformacaoFisco(String informacaoFisco) {
        this.informacaoFisco = informacaoFisco;
    }

    public Exportacao getExportacao() {
        return exportacao;
    }

    public void setExportacao(Exportacao exportacao) {
        this.exportacao = exportacao;
    }

    public String getInformacaoComplementar() {
        return informacaoComplementar;
    }

    public void setInformacaoComplementar(String informacaoComplementar) {
        this.informacaoComplementar = informacaoComplementar;
    }

    public String getDataCompetencia() {
        return dataCompetencia;
    }

    public void setDataCompetencia(String dataCompetencia) {
        this.dataCompetencia = dataCompetencia;
    }

    public CSC getCsc() {
        return csc;
    }

    public void setCsc(CSC csc) {
        this.csc = csc;
    }

    public String getUrlConsulta() {
        return urlConsulta;
    }

    public void setUrlConsulta(String urlConsulta) {
        this.urlConsulta = urlConsulta;
    }

    public Double getTotalValorIcmsFcp() {
        return totalValorIcmsFcp;
    }

    public void setTotalValorIcmsFcp(Double totalValorIcmsFcp) {
        this.totalValorIcmsFcp = totalValorIcmsFcp;
    }

    public Double getTotalValorFcp() {
        return totalValorFcp;
    }

    public void setTotalValorFcp(Double totalValorFcp) {
        this.totalValorFcp = totalValorFcp;
    }

    public Double getTotalValorFcpSt() {
        return totalValorFcpSt;
    }

    public void setTotalValorFcpSt(Double totalValorFcpSt) {
        this.totalValorFcpSt = totalValorFcpSt;
    }

    public Double getTotalValorRetidoFcpSt() {
        return totalValorRetidoFcpSt;
    }

    public void setTotalValorRetidoFcpSt(Double totalValorRetidoFcpSt) {
        this.totalValorRetidoFcpSt = totalValorRetidoFcpSt;
    }

    public Double getTotalBaseMonoRetido() {
        return totalBaseMonoRetido;
    }

    public void setTotalBaseMonoRetido(Double totalBaseMonoRetido) {
        this.totalBaseMonoRetido = totalBaseMonoRetido;
    }

    public Double getTotalValorMonoRetido() {
        return totalValorMonoRetido;
    }

    public void setTotalValorMonoRetido(Double totalValorMonoRetido) {
        this.totalValorMonoRetido = totalValorMonoRetido;
    }

    public Double getTotalValorDevolucaoIpi() {
        return totalValorDevolucaoIpi;
    }

    public void setTotalValorDevolucaoIpi(Double totalValorDevolucaoIpi) {
        this.totalValorDevolucaoIpi = totalValorDevolucaoIpi;
    }

    /**
     * Decides whether an item carries interstate ICMS. An interstate base above zero returns true
     * without reading anything else. Otherwise every one of these must hold, checked left to right
     * and stopping at the first false: consumidorFinal is TRUE, the destinatario is not an ICMS
     * contributor, the states differ, the CST/CSOSN is 60, and either the CFOP is not "6656" or
     * the ANP code is one of the listed values.
     */
    public boolean possuiICMSInterestadualItem(NotaFiscalItem item) {
        // item.getIcms() and its interestadual group are dereferenced first, so both must be
        // non-null for any item passed in.
        return item.getIcms().getInterestadual().getValorBase() > 0
                || (Boolean.TRUE.equals(isConsumidorFinal()) && !isContribuinteICMS() && isInterestadual() && isCST60(item)
                && (!item.getProduto().getCfop().equals("6656") ||
                item.getProduto().getAnp().toString().matches("820101001|820101010|810102001|810102004|" +
                        "810102002|810102003|810101002|810101001|810101003|220101003|220101004|220101002|220101001|220101005|220101006|560101001")));
    }

    /**
     * Returns false for a missing destinatario or an 11-digit document, so the negation in
     * possuiICMSInterestadualItem treats both as non-contributors. Otherwise it returns true
     * exactly when the indicator is IndicadoresIE.CONTRIBUINTE, compared with ==.
     */
    private boolean isContribuinteICMS() {
        if (getDestinatario() == null) return false;
        // Checked before the indicator, so an 11-digit document counts as a non-contributor
        // whatever its indicadorIE says.
        if (isPessoaFisica()) return false;
        return getDestinatario().getIndicadorIE() == IndicadoresIE.CONTRIBUINTE;
    }

    /**
     * Counts digits only. "123.456.789-01" strips to "12345678901", which is 11 long, so the
     * result is true; "12.345.678/0001-90" strips to 14 digits, so it is false. Callers must
     * ensure destinatario and its documento are non-null; isContribuinteICMS checks only the
     * first.
     */
    private boolean isPessoaFisica() {
        return getDestinatario().getDocumento().replaceAll("[^\\d]", "").length() == 11;
    }

    public Pessoa getDestinatario() {
        return destinatario;
    }

    public void setDestinatario(Pessoa destinatario) {
        this.destinatario = destinatario;
    }

    /**
     * Returns true only when a destinatario with an address exists and the emitente's state,
     * compared with !=, differs from the destinatario's. A missing destinatario or address gives
     * false before the emitente is read at all.
     */
    private boolean isInterestadual() {
        return getDestinatario() != null
                && getDestinatario().getEndereco() != null
                && getEmitente().getEndereco().getEstado() != getDestinatario().getEndereco().getEstado();
    }

    public Pessoa getEmitente() {
        return emitente;
    }

    public void setEmitente(Pessoa emitente) {
        this.emitente = emitente;
    }

    /**
     * Compares the item's CST/CSOSN with 60 using ==; the item's icms must be non-null.
     */
    private boolean isCST60(NotaFiscalItem item) {
        return item.getIcms().getCstCsosn() == 60;
    }

    /**
     * Returns the boxed value unchanged, so it can be null. Unboxing it directly, for example as
     * an if condition, would throw a NullPointerException, which is why
     * possuiICMSInterestadualItem wraps it in Boolean.TRUE.equals.
     */
    public Boolean isConsumidorFinal() {
        return consumidorFinal;
    }

    public void setConsumidorFinal(Boolean consumidorFinal) {
        this.consumidorFinal = consumidorFinal;
    }

    /**
     * Answers from the system clock alone, not from responsavelTecnico or any other field: the
     * result is true once the current time is past a fixed cutoff day.
     */
    public boolean exibirTagResponsavelTecnico() {
        try {
            // A fresh SimpleDateFormat is built on each call, so no formatter instance is shared
            // between threads. The parsed value is midnight at the start of that day in the JVM's
            // default time zone, so the exact switch-over instant depends on that zone.
            Date dataEntrada = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).
                    parse("2019-06-03");
            // after is strict, so at exactly the cutoff instant the result is still false.
            return new Date().after(dataEntrada);
        } catch (ParseException e) {
            // Reached only if parsing throws, in which case the tag is reported as not shown.
            return false;
        }

    }

    /**
     * Returned as stored; it is null when MOTIVO_DESONERACAO was absent from the JSON.
     */
    public Integer getMotivoDesoneracao() {
        return motivoDesoneracao;
    }

    public void setMotivoDesoneracao(Integer motivoDesoneracao) {
        this.motivoDesoneracao = motivoDesoneracao;
    }
}
