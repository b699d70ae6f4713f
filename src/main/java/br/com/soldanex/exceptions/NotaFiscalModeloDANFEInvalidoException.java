package br.com.soldanex.exceptions;

/**
 * Exceção para modelo de DANFE de NFe inválido
 */
public class NotaFiscalModeloDANFEInvalidoException extends NotaFiscalValidarException {
    public NotaFiscalModeloDANFEInvalidoException() {
        // For an unrecognised model; a missing one is NotaFiscalSemModeloDANFEException.
        super("O modelo de impressão do DANFE informado é inválido.");
    }
}
