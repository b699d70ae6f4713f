/*
 * Pairs an HTTP status code with its body; RestTask branches on both.
 */
package com.soldanex.orders.componentes.rest;

public class HttpResult {
  public int STATUS_CODE;
  public String CONTENT;
}
