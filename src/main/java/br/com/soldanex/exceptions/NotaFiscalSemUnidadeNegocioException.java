package br.com.soldanex.exceptions;

/**
 * Exceção pra unidade de negócio não configurado
 */
public class NotaFiscalSemUnidadeNegocioException extends NotaFiscalValidarException {
    /**
     * Business unit absent from the nota; incomplete unit settings use
     * ConfiguracaoUnidadeNegocioException.
     */
    public NotaFiscalSemUnidadeNegocioException() {
        super("Não foi configurado a unidade de negócio na nota fiscal.");
    }
}
