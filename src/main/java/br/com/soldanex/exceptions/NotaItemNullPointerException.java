/*
 * Unchecked NullPointerException subtype with a fixed message for a missing note-item bean.
 */
package br.com.soldanex.exceptions;

/**
 * Exceção para item null
 */
public class NotaItemNullPointerException extends NullPointerException {
    public NotaItemNullPointerException() {
        super("Não foi informado o bean de item da nota fiscal");
    }
}
