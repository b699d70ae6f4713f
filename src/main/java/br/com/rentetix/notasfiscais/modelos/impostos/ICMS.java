/*
 * Carries one ICMS entry between JSON and Java as flat numbers and codes, two enums and two nested
 * objects: ICMSInterestadual under INTERESTADUAL and ICMSST under ST. Fields declared before
 * valorSubstituto start as null, while those from VALOR_SUBSTITUTO down start at 0. Callers
 * reading that later group therefore get 0 when nothing was given. Three getters reshape their
 * result: motivoDesoneracao turns 0 into null, and the two fcpDiferimento getters turn null into
 * 0. Every other accessor passes its value straight through.
 */
package br.com.rentetix.notasfiscais.modelos.impostos;

import br.com.rentetix.notasfiscais.modelos.OrigensICMS;

import com.google.gson.annotations.SerializedName;

public class ICMS {
    @SerializedName("ALIQUOTA")
    private Double aliquota;

    @SerializedName("CSOSN_CREDITO_ALIQUOTA")
    private Double creditoAliquota;

    @SerializedName("CSOSN_CREDITO_VALOR")
    private Double creditoValor;

    @SerializedName("CST_CSOSN")
    private Integer cstCsosn;

    /**
     * Nested object from the INTERESTADUAL key. It stays null when that key is absent, so callers
     * must null-check it before reading its values.
     */
    @SerializedName("INTERESTADUAL")
    private ICMSInterestadual interestadual;

    /**
     * Uses ModalidadesICMS, codes 0 to 3. These differ from the ModalidadesICMSST codes used
     * inside st, so the two modality fields are not interchangeable even where constant names
     * match.
     */
    @SerializedName("MODALIDADE")
    private ModalidadesICMS modalidade;

    /**
     * Stored as given, 0 included; only getMotivoDesoneracao treats 0 as no value.
     */
    @SerializedName("MOTIVO_DESONERACAO")
    private Integer motivoDesoneracao;

    /**
     * Typed with OrigensICMS from the parent modelos package, unlike the enums declared in this
     * package.
     */
    @SerializedName("ORIGEM")
    private OrigensICMS origem;

    @SerializedName("PERCENTUAL_FCP")
    private Double percentualFcp;

    @SerializedName("PERCENTUAL_REDUCAO")
    private Double percentualReducao;

    /**
     * Nested ICMSST object under the ST key. Like interestadual, it is null unless set or present
     * in the JSON.
     */
    @SerializedName("ST")
    private ICMSST st;

    @SerializedName("VALOR")
    private Double valor;

    @SerializedName("VALOR_BASE")
    private Double valorBase;

    @SerializedName("VALOR_DESONERADO")
    private Double valorDesonerado;

    @SerializedName("VALOR_FCP")
    private Double valorFcp;

    /**
     * From here down each field starts at 0D, and Gson builds the object through the implicit
     * no-argument constructor, so an omitted key reads 0 rather than null. An explicit JSON null
     * or a null passed to the setter still replaces the 0.
     */
    @SerializedName("VALOR_SUBSTITUTO")
    private Double valorSubstituto = 0D;

    @SerializedName("DIFERIMENTO_ALIQUOTA")
    private Double diferimentoAliquota = 0D;

    @SerializedName("DIFERIMENTO_VALOR")
    private Double diferimentoValor = 0D;

    @SerializedName("VALOR_ICMS_OPERACAO")
    private Double valorICMSOperacao = 0D;

    @SerializedName("FCP_DIFERIMENTO_ALIQUOTA")
    private Double fcpDiferimentoAliquota = 0D;

    @SerializedName("FCP_DIFERIMENTO_VALOR")
    private Double fcpDiferimentoValor = 0D;

    @SerializedName("BASE_MONO_RETIDO")
    private Double baseMonoRetido = 0D;

    @SerializedName("AD_REM_RETIDO_ALIQUOTA")
    private Double adRemRetidoAliquota = 0D;

    @SerializedName("VALOR_MONO_RETIDO")
    private Double valorMonoRetido = 0D;

    public Double getAliquota() {
        return aliquota;
    }

    public void setAliquota(Double aliquota) {
        this.aliquota = aliquota;
    }

    public Double getCreditoAliquota() {
        return creditoAliquota;
    }

    public void setCreditoAliquota(Double creditoAliquota) {
        this.creditoAliquota = creditoAliquota;
    }

    public Double getCreditoValor() {
        return creditoValor;
    }

    public void setCreditoValor(Double creditoValor) {
        this.creditoValor = creditoValor;
    }

    public Integer getCstCsosn() {
        return cstCsosn;
    }

    public void setCstCsosn(Integer cstCsosn) {
        this.cstCsosn = cstCsosn;
    }

    public ICMSInterestadual getInterestadual() {
        return interestadual;
    }

    public void setInterestadual(ICMSInterestadual interestadual) {
        this.interestadual = interestadual;
    }

    public ModalidadesICMS getModalidade() {
        return modalidade;
    }

    public void setModalidade(ModalidadesICMS modalidade) {
        this.modalidade = modalidade;
    }

    public OrigensICMS getOrigem() {
        return origem;
    }

    public void setOrigem(OrigensICMS origem) {
        this.origem = origem;
    }

    public Double getPercentualReducao() {
        return percentualReducao;
    }

    public void setPercentualReducao(Double percentualReducao) {
        this.percentualReducao = percentualReducao;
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

    public Double getValorDesonerado() {
        return valorDesonerado;
    }

    public void setValorDesonerado(Double valorDesonerado) {
        this.valorDesonerado = valorDesonerado;
    }

    /**
     * Collapses both null and 0 to null, so callers see a single no-value case: a stored 0 returns
     * null and a stored 9 returns 9. The field itself keeps the 0, so anything reading the field
     * rather than this getter still sees 0.
     */
    public Integer getMotivoDesoneracao() {
        return (motivoDesoneracao != null && motivoDesoneracao != 0) ? motivoDesoneracao : null;
    }

    public void setMotivoDesoneracao(Integer motivoDesoneracao) {
        this.motivoDesoneracao = motivoDesoneracao;
    }

    public Double getValorFcp() {
        return valorFcp;
    }

    public void setValorFcp(Double valorFcp) {
        this.valorFcp = valorFcp;
    }

    public Double getPercentualFcp() {
        return percentualFcp;
    }

    public void setPercentualFcp(Double percentualFcp) {
        this.percentualFcp = percentualFcp;
    }

    public ICMSST getSt() {
        return st;
    }

    public void setSt(ICMSST st) {
        this.st = st;
    }

    public Double getValorSubstituto() {
        return valorSubstituto;
    }

    public void setValorSubstituto(Double valorSubstituto) {
        this.valorSubstituto = valorSubstituto;
    }

    public Double getDiferimentoAliquota() {
        return diferimentoAliquota;
    }

    public void setDiferimentoAliquota(Double diferimentoAliquota) {
        this.diferimentoAliquota = diferimentoAliquota;
    }

    public Double getDiferimentoValor() {
        return diferimentoValor;
    }

    public void setDiferimentoValor(Double diferimentoValor) {
        this.diferimentoValor = diferimentoValor;
    }

    public Double getValorICMSOperacao() {
        return valorICMSOperacao;
    }

    public void setValorICMSOperacao(Double valorICMSOperacao) {
        this.valorICMSOperacao = valorICMSOperacao;
    }

    public Double getFcpDiferimentoAliquota() {
        // Falls back to 0 when the field is null. Since the field starts at 0D, that happens only
        // after setFcpDiferimentoAliquota(null) or an explicit JSON null. The other
        // zero-initialised getters have no such guard and can return null.
        return fcpDiferimentoAliquota == null ? 0D : fcpDiferimentoAliquota;
    }

    public void setFcpDiferimentoAliquota(Double fcpDiferimentoAliquota) {
        this.fcpDiferimentoAliquota = fcpDiferimentoAliquota;
    }

    public Double getFcpDiferimentoValor() {
        // Same null-to-0 fallback as getFcpDiferimentoAliquota: a stored null returns 0.0, and any
        // other value comes back unchanged.
        return fcpDiferimentoValor == null ? 0D : fcpDiferimentoValor;
    }

    public void setFcpDiferimentoValor(Double fcpDiferimentoValor) {
        this.fcpDiferimentoValor = fcpDiferimentoValor;
    }

    public Double getBaseMonoRetido() {
        return baseMonoRetido;
    }

    public void setBaseMonoRetido(Double baseMonoRetido) {
        this.baseMonoRetido = baseMonoRetido;
    }

    public Double getValorMonoRetido() {
        return valorMonoRetido;
    }

    public void setValorMonoRetido(Double valorMonoRetido) {
        this.valorMonoRetido = valorMonoRetido;
    }

    public Double getAdRemRetidoAliquota() {
        return adRemRetidoAliquota;
    }

    public void setAdRemRetidoAliquota(Double adRemRetidoAliquota) {
        this.adRemRetidoAliquota = adRemRetidoAliquota;
    }
}
