package br.com.soldanex.exceptions;

/**
 * Exceção para erro de tipo de operação
 */
public class TipoOperacaoInvalidaException extends Exception {
    public TipoOperacaoInvalidaException( String mensagem ) {
        // Passes mensagem unchanged, unlike OperacaoFiscalInvalidaException, which adds a prefix.
        super(mensagem);
    }
}
