/*
 * One product line: its name, its stock amount and whether its sale unit is fractional.
 */
package com.soldanex.orders.printer.lib.recebimento_valores.shared;

public class ResumoVendasProduto
{
    public String nome;
    public double estoque;
    public boolean unidadeMedidaVendaFracionada = false;
}
