package br.com.soldanex.exceptions;

/**
 * Exceção para chave de acesso de NF-e
 */
public class NotaFiscalChaveAcessoInvalidaException extends NotaFiscalValidarException {
    public NotaFiscalChaveAcessoInvalidaException() {
        // The rejected key is not stored; log it before throwing if needed.
        super("A chave de acesso de NF-e informada é inválida.");
    }
}
