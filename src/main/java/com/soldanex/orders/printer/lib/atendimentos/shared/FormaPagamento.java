/*
 * One payment method, with its total and an initially empty list of installments.
 */
package com.soldanex.orders.printer.lib.atendimentos.shared;

import java.util.LinkedList;
import java.util.List;

public class FormaPagamento {
    public String nome = null;
    public double valorTotal;
    public List<Parcela> parcelas = new LinkedList<>();
}
