/*
 * Declares an empty class with no fields, methods or behavior.
 */
package com.soldanex.orders;

public class NotaFiscalSAT {

}
