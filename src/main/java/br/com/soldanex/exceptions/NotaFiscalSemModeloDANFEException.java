package br.com.soldanex.exceptions;

/**
 * Exceção para modelo de DANFE
 */
public class NotaFiscalSemModeloDANFEException extends NotaFiscalValidarException {
    /**
     * Absence of a DANFE model; an unknown model is NotaFiscalModeloDANFEInvalidoException.
     */
    public NotaFiscalSemModeloDANFEException() {
        super("Não foi informado o modelo do DANFE.");
    }
}
