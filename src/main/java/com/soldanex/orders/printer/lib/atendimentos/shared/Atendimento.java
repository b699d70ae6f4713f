/*
 * Plain mutable record of one sale or service: customer and company identity and address, seller,
 * items, payment methods, transport, totals, an optional signature image and a fiscal note.
 * Callers fill the public fields directly. Both lists start empty, so callers append to them
 * rather than replace them.
 */
package com.soldanex.orders.printer.lib.atendimentos.shared;

import android.graphics.Bitmap;

import java.util.LinkedList;
import java.util.List;

public class Atendimento {
	public String codigo;
	public String data;
	/**
	 * Starts empty so that BoletoPrinter's receipt text, which concatenates the name, shows
	 * nothing instead of "null" when the name is never set.
	 */
	public String clienteNome = "";
	/**
	 * BoletoPrinter calls length() on this value, so it must be set before boletos are printed.
	 */
	public String clienteDocumento1;
	public String clienteDocumento2;
	public String clienteTelefone;
	public String clienteEndereco;
	public String clienteEnderecoBairro;
	public String clienteEnderecoCidade;
	public String clienteEnderecoUF;
	public String clienteEnderecoCep;
	public String clienteEnderecoComplemento;
	public String clienteEnderecoNumero;
	public String empresaNome;
	public String empresaDocumento1;
	public String empresaDocumento2;
	public String empresaTelefone;
	public String empresaEndereco;
	public String empresaEnderecoBairro;
	public String empresaEnderecoCidade;
	public String empresaEnderecoUF;
	public String empresaEnderecoCep;
	public String empresaEnderecoComplemento;
	public String empresaEnderecoNumero;
	public String vendedor;
	public List<AtendimentoItem> itens = new LinkedList<>();
	public List<FormaPagamento> formasPagamento = new LinkedList<>();
	public double valorItens;
	public String tipoAtendimentoDescricao;
	public double valorDescontos;
	public Bitmap assinatura;
	public String transportadoraNome;
	public String transportadoraTelefone;
	public String transportadoraEmail;
	public String transporteModalidade;
	public String transporteVeiculoPlaca;
	public String transporteVeiculoEstado;
	public double valorFrete;
	public double valorTotal;
	public double valorTotalEncargos;
	public double valorImpostos;
	public double valorFCP_ST;
	public double valorIPI;
	public double valorICMS;
	public String observacoes;
	public NotaFiscal notaFiscal;
}
