package br.com.soldanex.exceptions;

/**
 * Exceção para URLs de NFe não configurado
 */
public class NotaFiscalSemURLsException extends NotaFiscalValidarException {
    /**
     * No URLs at all; a single unlocated service is NotaFiscalURLNaoLocalizadaException.
     */
    public NotaFiscalSemURLsException() {
        super("Não foi informado as URLs dos servidores da SEFAZ.");
    }
}
