package br.com.soldanex.exceptions;

/**
 * Exceção quando não configurada a notafiscal
 */
public class NotaFiscalNaoIniciadaException extends NotaFiscalValidarException {
    public NotaFiscalNaoIniciadaException() {
        // No arguments and fixed text, so every throw gives the identical message.
        super("A geração da nota fiscal não foi iniciada corretamente.");
    }
}
