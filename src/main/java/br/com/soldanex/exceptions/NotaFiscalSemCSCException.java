/*
 * Validation error whose fixed message reports that the CSC data was not informed.
 */
package br.com.soldanex.exceptions;

public class NotaFiscalSemCSCException extends NotaFiscalValidarException {
    public NotaFiscalSemCSCException() {
        super("Não foi informado os dados de CSC da nota fiscal.");
    }
}
