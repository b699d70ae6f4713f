package br.com.soldanex.exceptions;

/**
 * Exceção para pagamentos com valores pagos inválidos
 */
public class NotaFiscalValorPagoInvalidoException extends NotaFiscalValidarException {
    public NotaFiscalValorPagoInvalidoException() {
        // The message concerns a total paid below the nota total, not one above it.
        super("O total pago não pode ser menor que o valor total da nota fiscal.");
    }
}
