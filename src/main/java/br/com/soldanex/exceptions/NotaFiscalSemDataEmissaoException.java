package br.com.soldanex.exceptions;

/**
 * Exceção para data de emissão não configurado
 */
public class NotaFiscalSemDataEmissaoException extends NotaFiscalValidarException {
    /**
     * Fixed text; which nota lacked the date is not recorded.
     */
    public NotaFiscalSemDataEmissaoException() {
        super("Não foi informada a data de emissão da nota fiscal.");
    }
}
