package br.com.soldanex.exceptions;

/**
 * Exceção de inconsistência de operação fiscal
 */
public class OperacaoFiscalInvalidaException extends Exception {

    public OperacaoFiscalInvalidaException( String mensagem ) {
        // Adds a fixed prefix: mensagem "CFOP" gives "Operação fiscal inválida: CFOP".
        super("Operação fiscal inválida: " + mensagem);
    }
}
