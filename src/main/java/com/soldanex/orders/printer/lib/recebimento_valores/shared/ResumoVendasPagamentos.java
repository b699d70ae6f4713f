/*
 * Groups payment totals with their payment methods. All four amounts start at zero and the list
 * starts empty, and none of the amounts is derived from the others here.
 */
package com.soldanex.orders.printer.lib.recebimento_valores.shared;

import com.soldanex.orders.printer.lib.atendimentos.shared.FormaPagamento;

import java.util.LinkedList;
import java.util.List;

public class ResumoVendasPagamentos
{
    public double totalPagamentos = 0.0;
    public double troco = 0.00;
    public double totalBonificacao = 0.00;
    public double total = 0.00;
    public List<FormaPagamento> formasPagamento  = new LinkedList<>();
}
