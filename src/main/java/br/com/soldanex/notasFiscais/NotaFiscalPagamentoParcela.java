/*
 * Read-only installment of a payment: due date, number and value, all as text.
 */
package br.com.soldanex.notasFiscais;

import br.com.soldanex.tributacao.HasCodigo;

public interface NotaFiscalPagamentoParcela extends HasCodigo {

    public String getDATA_VENCIMENTO();

    public String getNUMERO();

    public String getVALOR();

}
