/*
 * Extends the receivable record with payment-method and seller names, both starting as empty
 * strings, which the installment list shows only when not blank.
 */
package com.soldanex.orders.atendimentos;

public class ReceitaEmAberto extends BNFinanceiroReceita {
    private String MEIO_PAGAMENTO_NOME = "";
    private String VENDEDOR_NOME = "";

    public String getMEIO_PAGAMENTO_NOME() {
        return MEIO_PAGAMENTO_NOME;
    }

    public void setMEIO_PAGAMENTO_NOME(String MEIO_PAGAMENTO_NOME) {
        this.MEIO_PAGAMENTO_NOME = MEIO_PAGAMENTO_NOME;
    }

    public String getVENDEDOR_NOME() {
        return VENDEDOR_NOME;
    }

    public void setVENDEDOR_NOME(String VENDEDOR_NOME) {
        this.VENDEDOR_NOME = VENDEDOR_NOME;
    }

}
