package com.soldanex.orders.componentes.rest;

import java.util.ArrayList;
import java.util.List;

public class BNRetornoRegistros<T> {

  /** Total de registros (serve para fazer Paginação) */
  public int TOTAL_REGISTROS = 0;

  /**
   * Starts empty, so a response without this key leaves an empty list.
   */
  public List<T> REGISTROS = new ArrayList<>();
}
