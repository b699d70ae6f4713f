/*
 * Holds a single OBSERVACAO string on top of BNBase's code, status and deletion flag.
 */
package com.soldanex.orders.shared;

public class BNNotaFiscalObservacaoPadrao extends BNBase {
    private String OBSERVACAO = "";

    public String getOBSERVACAO() {
        return OBSERVACAO;
    }

    public void setOBSERVACAO(String value) {
        this.OBSERVACAO = value;
    }
}
