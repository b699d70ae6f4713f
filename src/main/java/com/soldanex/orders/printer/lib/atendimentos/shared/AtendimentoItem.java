/*
 * One line item of an Atendimento: product, quantity, unit price, CFOP, per-item tax amounts,
 * discount, total, sale unit and a note. Every amount starts at zero and the unit starts as not
 * fractional.
 */
package com.soldanex.orders.printer.lib.atendimentos.shared;

public class AtendimentoItem {
	public String codigo;
	public String nome;
	public double quantidade;
	public double preco;
	public String cfop;
	public double icmsSt;
    public double ipi;
    public double fcpSt;
    public double totalImpostos;
	public double desconto;
    public double total;
	public String unidadeMedidaVenda;
	public boolean unidadeMedidaVendaFracionada;
	public String observacao;

	public AtendimentoItem() {
		this.unidadeMedidaVendaFracionada = false;
		this.icmsSt = 0.0d;
		this.ipi = 0.0d;
		this.fcpSt = 0.0d;
		this.totalImpostos = 0.0d;
		this.desconto = 0.0d;
		this.total = 0.0d;
	}
}
