package br.com.soldanex.exceptions;

/**
 * Classe genérica para exceção de validação de Nota Fiscal
 */
public class NotaFiscalValidarException extends Exception {
    /**
     * Common parent; catching it covers every NotaFiscal and CupomFiscal validation error.
     */
    public NotaFiscalValidarException( String mensagem ) {
        super(mensagem);
    }
}
