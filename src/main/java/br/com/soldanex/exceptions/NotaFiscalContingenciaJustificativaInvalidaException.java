package br.com.soldanex.exceptions;

/**
 * Exceção para justificativa de entrada em contingência
 */
public class NotaFiscalContingenciaJustificativaInvalidaException extends NotaFiscalValidarException {
    public NotaFiscalContingenciaJustificativaInvalidaException() {
        // The 15-character minimum exists only in this text; nothing here checks length.
        super("O motivo de entrada em contingência deve ter no mínimo 15 caracteres.");
    }
}
