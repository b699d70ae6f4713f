package br.com.soldanex.exceptions;

/**
 * Exceção para indicar um erro na configuração e/ou validação de SignAC
 */
public class CupomFiscalSemSignACException extends NotaFiscalValidarException {
    /**
     * Subclass of NotaFiscalValidarException, so the general validation catch handles it too.
     */
    public CupomFiscalSemSignACException() {
        super("Os campos para geração do cupom fiscal não foram configurados (SignAC).");
    }
}
