/*
 * Holds an API reply's MENSAGEM and EXTRA strings in public fields.
 */
package com.soldanex.orders.componentes.rest;

public class BNRetornoApi {
  public String MENSAGEM;
  public String EXTRA;
}
