/*
 * Unchecked NullPointerException subtype whose fixed message reports that values were not given.
 */
package br.com.soldanex.exceptions;

/**
 * Exceção para valores null
 */
public class ValoresNullPointerException extends NullPointerException {
    public ValoresNullPointerException() {
        super("Não foi informado os valores");
    }
}
