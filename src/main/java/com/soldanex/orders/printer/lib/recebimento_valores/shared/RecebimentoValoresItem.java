/*
 * One debt line of a receipt, holding a code, dates as strings and double amounts that are set
 * independently of each other.
 */
package com.soldanex.orders.printer.lib.recebimento_valores.shared;

public class RecebimentoValoresItem
{
    public String codigo;
    public String data;
    public String vencimento;
    public double saldoDevedor;
    public double total;
    public double totalAmortizado;
    public double valorEmAberto;
}
