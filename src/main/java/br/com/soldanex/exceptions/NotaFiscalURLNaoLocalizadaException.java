package br.com.soldanex.exceptions;

/**
 * Erro de não localização de URL de serviço
 */
public class NotaFiscalURLNaoLocalizadaException extends NotaFiscalValidarException {
    public NotaFiscalURLNaoLocalizadaException( String servicos ) {
        // servicos is concatenated as given; a null argument appears as the word null.
        super("Não foi localizada a URL do(s) serviço(s) " + servicos + ".");
    }
}
