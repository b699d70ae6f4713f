package br.com.soldanex.exceptions;

/**
 * Exceção para ambiente de emissão inválido
 */
public class NotaFiscalAmbienteEmissaoInvalidoException extends NotaFiscalValidarException {
    /**
     * For a value given but not accepted; absence uses NotaFiscalSemAmbienteEmissaoException.
     */
    public NotaFiscalAmbienteEmissaoInvalidoException() {
        super("O ambiente de emissão informado é inválido.");
    }
}
