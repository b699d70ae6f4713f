/*
 * Validation error with one fixed message reporting that no seller was set on the note.
 */
package br.com.soldanex.exceptions;

/**
 * Exceção para vendedor
 */
public class NotaFiscalSemVendedorException extends NotaFiscalValidarException {
    public NotaFiscalSemVendedorException() {
        super("Não foi configurado o vendedor da nota fiscal.");
    }
}
