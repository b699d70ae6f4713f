/*
 * Validation error with a fixed message reporting that the note has no responsible person set.
 */
package br.com.soldanex.exceptions;

/**
 * Exceção para responsável não configurado
 */
public class NotaFiscalSemResponsavelException extends NotaFiscalValidarException {
    public NotaFiscalSemResponsavelException() {
        super("Não foi configurado o responsável da nota fiscal.");
    }
}
