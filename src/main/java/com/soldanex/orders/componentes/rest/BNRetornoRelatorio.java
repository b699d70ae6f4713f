/*
 * Plain holder with one public string field, URL_RELATORIO.
 */
package com.soldanex.orders.componentes.rest;

public class BNRetornoRelatorio {
  public String URL_RELATORIO;
}
