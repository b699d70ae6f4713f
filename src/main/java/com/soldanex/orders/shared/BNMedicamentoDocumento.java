/*
 * Holds a single DESCRICAO string on top of BNBase's code, status and deletion flag.
 */
package com.soldanex.orders.shared;

public class BNMedicamentoDocumento extends BNBase {
    private String DESCRICAO = "";

    public String getDESCRICAO() {
        return DESCRICAO;
    }

    public void setDESCRICAO(String value) {
        this.DESCRICAO = value;
    }
}
