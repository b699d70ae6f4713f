package br.com.soldanex.exceptions;

/**
 * Exceção da origem da nota fiscal
 */
public class NotaFiscalSemOrigemException extends NotaFiscalValidarException {
    /**
     * Checked through the NotaFiscalValidarException parent like the other absence errors.
     */
    public NotaFiscalSemOrigemException() {
        super("Não foi configurado a origem da nota fiscal.");
    }
}
