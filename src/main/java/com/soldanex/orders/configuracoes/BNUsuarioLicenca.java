/*
 * Links a user to one license: license code, type, key, maximum discount and a person record, each
 * with a non-null default.
 */
package com.soldanex.orders.configuracoes;

import java.io.Serializable;

public class BNUsuarioLicenca implements Serializable {

    private String LICENCA = "";
    private String TIPO = "";
    /**
     * A boxed Double that defaults to 100; unlike BNVendedor, this class has no String overload,
     * so null is stored as given and unboxing it later throws.
     */
    private Double DESCONTO_MAXIMO = 100D;
    private String CHAVE = "";
    private BNPessoaAPI PESSOA = new BNPessoaAPI();

    public BNUsuarioLicenca() {
    }

    public String getTIPO() {
        return TIPO;
    }

    public void setTIPO(String TIPO) {
        this.TIPO = TIPO;
    }

    public Double getDESCONTO_MAXIMO() {
        return DESCONTO_MAXIMO;
    }

    public void setDESCONTO_MAXIMO(Double DESCONTO_MAXIMO) {
        this.DESCONTO_MAXIMO = DESCONTO_MAXIMO;
    }

    public String getLICENCA() {
        return LICENCA;
    }

    public void setLICENCA(String LICENCA) {
        this.LICENCA = LICENCA;
    }

    public String getCHAVE() {
        return CHAVE;
    }

    public void setCHAVE(String CHAVE) {
        this.CHAVE = CHAVE;
    }

    /**
     * Returns the nested BNPessoaAPI itself; its getVENDEDOR supplies a seller even when none was
     * set.
     */
    public BNPessoaAPI getPESSOA() {
        return PESSOA;
    }

    public void setPESSOA(BNPessoaAPI PESSOA) {
        this.PESSOA = PESSOA;
    }
}
