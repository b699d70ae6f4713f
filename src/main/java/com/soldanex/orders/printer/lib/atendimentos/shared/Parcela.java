/*
 * One installment of a payment method: its sequence number, due date as text, and amount.
 */
package com.soldanex.orders.printer.lib.atendimentos.shared;

public class Parcela {
    public int numero;
    public String vencimento;
    public double valor;
}
