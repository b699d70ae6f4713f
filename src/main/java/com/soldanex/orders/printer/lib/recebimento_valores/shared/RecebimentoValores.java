/*
 * Plain data holder for one printed payment receipt. Public fields carry the company and client
 * identity and address, the seller, a code and dates as ready-made strings, and three totals as
 * doubles; the debts go in itens and the payment methods in formasPagamento. Nothing here computes
 * the totals or checks them against the lists.
 */
package com.soldanex.orders.printer.lib.recebimento_valores.shared;

import com.soldanex.orders.printer.lib.atendimentos.shared.FormaPagamento;

import java.util.LinkedList;
import java.util.List;

public class RecebimentoValores
{
    public String empresaNome;
    public String empresaEndereco;
    public String empresaEnderecoCep;
    public String empresaEnderecoNumero;
    public String empresaEnderecoComplemento;
    public String empresaEnderecoCidade;
    public String empresaEnderecoUF;
    public String empresaEnderecoBairro;
    public String empresaTelefone;
    public String empresaDocumento1;
    public String empresaDocumento2;
    public String data;
    public String codigo;
    public String dataHora;
    public String clienteNome;
    public String clienteEndereco;
    public String clienteDocumento1;
    public String clienteDocumento2;
    public String clienteEnderecoCep;
    public String clienteEnderecoNumero;
    public String clienteEnderecoComplemento;
    public String clienteEnderecoUF;
    public String clienteEnderecoBairro;
    public String clienteEnderecoCidade;
    public String clienteTelefone;
    public String vendedor;
    public double saldoDevedor;
    public double totalRecebido;
    public double valorTotalDebitos;
    /**
     * Both lists start empty, not null, so callers can add to them or iterate them without first
     * creating one.
     */
    public List<RecebimentoValoresItem> itens = new LinkedList<>();
    public List<FormaPagamento> formasPagamento  = new LinkedList<>();
}
