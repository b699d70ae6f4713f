package br.com.soldanex.exceptions;

/**
 * Exceção para data e hora de entrada em contingência de NFe
 */
public class NotaFiscalSemContingenciaDataHoraException extends NotaFiscalValidarException {
    /**
     * Applies to contingency issuance; the required timestamp itself is not carried here.
     */
    public NotaFiscalSemContingenciaDataHoraException() {
        super("Para emitir NF-e em contingência é necessário informar a data e hora de entrada em contingência.");
    }
}
