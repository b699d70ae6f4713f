/*
 * Contract for filling a boleto from its configured payment entry, possibly throwing.
 */
package com.soldanex.orders.componentes.boletos;

public interface BoletosInterface {

    void processarBoleto(BNBoleto boleto, BNBoletoPagamento atendimentoPagamentoBoleto) throws Exception;

}
