/*
 * Serializable pair of a download string and a BNPessoa, both starting non-null: an empty string
 * and a fresh BNPessoa.
 */
package com.soldanex.orders.notaFiscal;

import com.soldanex.orders.shared.BNPessoa;

import java.io.Serializable;

public class BNPessoaUnidadeNotaFiscalCopia implements Serializable {

    //region ===== Atributos =====

    private String DOWNLOAD = "";

    /**
     * Created eagerly so getPESSOA() returns an object until setPESSOA replaces it, possibly with
     * null.
     */
    private BNPessoa PESSOA = new BNPessoa();

    //endregion

    //region===== Construtores =====

    public BNPessoaUnidadeNotaFiscalCopia() {
        super();
    }

    //endregion

    //region ===== Getters e Setters =====


    public String getDOWNLOAD() {
        return DOWNLOAD;
    }

    public void setDOWNLOAD(String DOWNLOAD) {
        this.DOWNLOAD = DOWNLOAD;
    }

    public BNPessoa getPESSOA() {
        return PESSOA;
    }

    public void setPESSOA(BNPessoa PESSOA) {
        this.PESSOA = PESSOA;
    }

    //endregion
}
