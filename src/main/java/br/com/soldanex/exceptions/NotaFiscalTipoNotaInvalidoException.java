/*
 * Validation error with a fixed message reporting an invalid note type.
 */
package br.com.soldanex.exceptions;

public class NotaFiscalTipoNotaInvalidoException extends NotaFiscalValidarException {
    public NotaFiscalTipoNotaInvalidoException() {
        super("O tipo da nota informado é inválido.");
    }
}
