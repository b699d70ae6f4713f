package br.com.soldanex.exceptions;

/**
 * Exceção para forma de emissão inválida de NotaFiscal
 */
public class NotaFiscalFormaEmissaoInvalidaException extends NotaFiscalValidarException {
    public NotaFiscalFormaEmissaoInvalidaException() {
        // Invalid value, as opposed to NotaFiscalSemFormaEmissaoException for a value never
        // provided.
        super("Forma de emissão da NF-e é inválida.");
    }
}
