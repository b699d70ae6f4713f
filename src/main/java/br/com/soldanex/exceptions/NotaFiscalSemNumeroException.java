package br.com.soldanex.exceptions;

/**
 * Exceção para número da nota não configurado
 */
public class NotaFiscalSemNumeroException extends NotaFiscalValidarException {
    /**
     * Fixed message; the number cannot be included because it was not given.
     */
    public NotaFiscalSemNumeroException() {
        super("Não foi informado o número da nota fiscal.");
    }
}
