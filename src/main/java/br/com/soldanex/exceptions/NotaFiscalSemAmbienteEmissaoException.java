package br.com.soldanex.exceptions;

/**
 * Exceção para ambiente de emissão não configurado
 */
public class NotaFiscalSemAmbienteEmissaoException extends NotaFiscalValidarException {
    public NotaFiscalSemAmbienteEmissaoException() {
        // Covers the environment being absent; an invalid one has its own exception.
        super("Não foi informado o ambiente de emissão da nota fiscal.");
    }
}
