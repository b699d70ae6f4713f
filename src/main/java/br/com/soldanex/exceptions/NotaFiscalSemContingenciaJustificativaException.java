package br.com.soldanex.exceptions;

/**
 * Exceção para justificativa de entrada em contingência
 */
public class NotaFiscalSemContingenciaJustificativaException extends NotaFiscalValidarException {
    /**
     * Absent justification; a too-short one raises
     * NotaFiscalContingenciaJustificativaInvalidaException instead.
     */
    public NotaFiscalSemContingenciaJustificativaException() {
        super("Para emitir NF-e em contingência é necessário informar o motivo de entrada em contingência.");
    }
}
