/*
 * Validation error with a fixed message saying no recipient was set; catchable as
 * NotaFiscalValidarException.
 */
package br.com.soldanex.exceptions;

/**
 * Exceção para destinatário não configurado
 */
public class NotaFiscalSemDestinatarioException extends NotaFiscalValidarException {
    public NotaFiscalSemDestinatarioException() {
        super("Não foi configurado o destinatário na nota fiscal.");
    }
}
