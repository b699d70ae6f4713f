/*
 * Validation error reporting no payment set; unlike ConfiguracaoPagamentoException, it carries no
 * settings list.
 */
package br.com.soldanex.exceptions;

/**
 * Exceção para pagamentos não configurado
 */
public class NotaFiscalSemPagamentosException extends NotaFiscalValidarException {
    public NotaFiscalSemPagamentosException() {
        super("Não foi configurado o pagamento na nota fiscal.");
    }
}
