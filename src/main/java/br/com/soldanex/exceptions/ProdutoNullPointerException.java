/*
 * Unchecked NullPointerException subtype whose fixed message reports a missing product.
 */
package br.com.soldanex.exceptions;

/**
 * Exceção para produto null
 */
public class ProdutoNullPointerException extends NullPointerException {
    public ProdutoNullPointerException() {
        super("Não foi informado o produto");
    }
}
