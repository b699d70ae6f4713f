/*
 * Input to BoletoPrinter: an Atendimento, its boletos, their total, and summary texts that are
 * printed verbatim on the receipt.
 */
package com.soldanex.orders.printer.lib.boletos;

import com.soldanex.orders.printer.lib.atendimentos.shared.Atendimento;

import java.util.List;

public class AtendimentoBoletos {
	public Atendimento atendimento;
	public List<Boleto> boletos;
	public double totalBoletos;
	public String nossoNumeroPorBoleto;
	public String valoresPorBoleto;
	public String vencimentosPorBoleto;
}
