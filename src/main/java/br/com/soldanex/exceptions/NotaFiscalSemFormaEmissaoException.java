package br.com.soldanex.exceptions;

/**
 * Exceção para forma de emissão de NFe não informada
 */
public class NotaFiscalSemFormaEmissaoException extends NotaFiscalValidarException {
    /**
     * For no emission form set at all, not for an invalid one.
     */
    public NotaFiscalSemFormaEmissaoException() {
        super("Não foi informada a forma de emissão da NF-e.");
    }
}
