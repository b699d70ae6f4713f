package br.com.soldanex.exceptions;

/**
 * Exceção para Itens não configurados
 */
public class NotaFiscalSemItensException extends NotaFiscalValidarException {
    /**
     * Signals an empty item list; a null item bean is NotaItemNullPointerException instead.
     */
    public NotaFiscalSemItensException() {
        super("Não foram adicionados itens na nota fiscal.");
    }
}
