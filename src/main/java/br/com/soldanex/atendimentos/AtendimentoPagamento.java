/*
 * Holds a payment's condition and method, which commission parameter type 2 reads.
 */
package br.com.soldanex.atendimentos;

public interface AtendimentoPagamento {

    String getCONDICAO_PAGAMENTO();

    String getMEIO_PAGAMENTO();

}
