/*
 * Read-only payment of a note, with card and means-of-payment data, condition, value and its
 * installments.
 */
package br.com.soldanex.notasFiscais;

import br.com.soldanex.tributacao.HasCodigo;

import java.util.List;

public interface NotaFiscalPagamento extends HasCodigo {

    public String getCARTAO_TIPO();

    public String getCONDICAO_PAGAMENTO();

    public String getCONDICAO_PAGAMENTO_DAUERADM();

    public String getCONDICAO_PAGAMENTO_NOME();

    public String getMEIO_PAGAMENTO();

    public String getMEIO_PAGAMENTO_TIPO();

    public String getVALOR();

    /**
     * SATCupomFiscalXML writes one MP element per installment here, not per payment.
     */
    public List<? extends NotaFiscalPagamentoParcela> getPARCELAS();

}
