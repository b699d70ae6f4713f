/*
 * Gson-mapped holder for the object that ICMS keeps under its ST key: one ModalidadesICMSST enum
 * and fourteen Doubles. The Doubles split into a group without Retido in the name (aliquota, mva,
 * percentualReducao, valorBase, valor and three FCP fields) and a parallel group with it. No
 * method computes, validates or links these values, and each field is null until set or present in
 * the JSON.
 */
package br.com.rentetix.notasfiscais.modelos.impostos;

import com.google.gson.annotations.SerializedName;

public class ICMSST {
    @SerializedName("ALIQUOTA")
    private Double aliquota;

    /**
     * aliquotaFcpRetido, baseFcpRetido and valorFcpRetido form a triple separate from
     * percentualFcp, valorBaseFcp and valorFcp. Setting one group leaves the other untouched.
     */
    @SerializedName("ALIQUOTA_FCP_RETIDO")
    private Double aliquotaFcpRetido;

    @SerializedName("ALIQUOTA_RETIDO")
    private Double aliquotaRetido;

    @SerializedName("BASE_FCP_RETIDO")
    private Double baseFcpRetido;

    /**
     * Typed as ModalidadesICMSST, codes 0 to 5. MVA here is 4, not the 0 that MVA has in
     * ModalidadesICMS.
     */
    @SerializedName("MODALIDADE")
    private ModalidadesICMSST modalidade;

    /**
     * mva and percentualReducao are plain stored Doubles and are never applied to valorBase here,
     * so callers must keep valorBase consistent with them.
     */
    @SerializedName("MVA")
    private Double mva;

    @SerializedName("PERCENTUAL_FCP")
    private Double percentualFcp;

    @SerializedName("PERCENTUAL_REDUCAO")
    private Double percentualReducao;

    @SerializedName("VALOR")
    private Double valor;

    @SerializedName("VALOR_BASE")
    private Double valorBase;

    @SerializedName("VALOR_BASE_FCP")
    private Double valorBaseFcp;

    /**
     * valorBaseRetido and valorRetido pair with valorBase and valor for the Retido group. Its FCP
     * base is named baseFcpRetido, under the key BASE_FCP_RETIDO, without the valor prefix.
     */
    @SerializedName("VALOR_BASE_RETIDO")
    private Double valorBaseRetido;

    @SerializedName("VALOR_FCP")
    private Double valorFcp;

    @SerializedName("VALOR_FCP_RETIDO")
    private Double valorFcpRetido;

    @SerializedName("VALOR_RETIDO")
    private Double valorRetido;

    public Double getAliquota() {
        return aliquota;
    }

    public void setAliquota(Double aliquota) {
        this.aliquota = aliquota;
    }

    public Double getAliquotaRetido() {
        return aliquotaRetido;
    }

    public void setAliquotaRetido(Double aliquotaRetido) {
        this.aliquotaRetido = aliquotaRetido;
    }

    public ModalidadesICMSST getModalidade() {
        return modalidade;
    }

    public void setModalidade(ModalidadesICMSST modalidade) {
        this.modalidade = modalidade;
    }

    public Double getMva() {
        return mva;
    }

    public void setMva(Double mva) {
        this.mva = mva;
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

    public Double getValorBaseRetido() {
        return valorBaseRetido;
    }

    public void setValorBaseRetido(Double valorBaseRetido) {
        this.valorBaseRetido = valorBaseRetido;
    }

    public Double getValorRetido() {
        return valorRetido;
    }

    public void setValorRetido(Double valorRetido) {
        this.valorRetido = valorRetido;
    }

    public Double getValorBaseFcp() {
        return valorBaseFcp;
    }

    public void setValorBaseFcp(Double valorBaseFcp) {
        this.valorBaseFcp = valorBaseFcp;
    }

    public Double getPercentualFcp() {
        return percentualFcp;
    }

    public void setPercentualFcp(Double percentualFcp) {
        this.percentualFcp = percentualFcp;
    }

    public Double getValorFcp() {
        return valorFcp;
    }

    public void setValorFcp(Double valorFcp) {
        this.valorFcp = valorFcp;
    }

    public Double getAliquotaFcpRetido() {
        return aliquotaFcpRetido;
    }

    public void setAliquotaFcpRetido(Double aliquotaFcpRetido) {
        this.aliquotaFcpRetido = aliquotaFcpRetido;
    }

    public Double getBaseFcpRetido() {
        return baseFcpRetido;
    }

    public void setBaseFcpRetido(Double baseFcpRetido) {
        this.baseFcpRetido = baseFcpRetido;
    }

    public Double getValorFcpRetido() {
        return valorFcpRetido;
    }

    public void setValorFcpRetido(Double valorFcpRetido) {
        this.valorFcpRetido = valorFcpRetido;
    }
}
