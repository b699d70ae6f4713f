/*
 * Links a license code in LICENCA to one BNLicencaCadastroFuncao; the nested object is created
 * eagerly, so getFUNCAO does not return null unless setFUNCAO(null) was called.
 */
package com.soldanex.orders.configuracoes;

import java.io.Serializable;

public class BNLicencaFuncao implements Serializable {

    private String LICENCA = "";
    private BNLicencaCadastroFuncao FUNCAO = new BNLicencaCadastroFuncao();

    public BNLicencaFuncao() {
    }

    public String getLICENCA() {
        return LICENCA;
    }

    public void setLICENCA(String LICENCA) {
        this.LICENCA = LICENCA;
    }

    public BNLicencaCadastroFuncao getFUNCAO() {
        return FUNCAO;
    }

    public void setFUNCAO(BNLicencaCadastroFuncao FUNCAO) {
        this.FUNCAO = FUNCAO;
    }

}
