package br.com.soldanex.exceptions;

/**
 * Exceção para série não configurado
 */
public class NotaFiscalSemSerieException extends NotaFiscalValidarException {
    /**
     * Series absence only; the number has its own NotaFiscalSemNumeroException.
     */
    public NotaFiscalSemSerieException() {
        super("Não foi informado a série da nota fiscal.");
    }
}
