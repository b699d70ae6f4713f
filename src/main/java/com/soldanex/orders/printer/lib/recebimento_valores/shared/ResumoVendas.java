/*
 * Holds the print data for a sales summary as public fields. vendas and recebimentos share the
 * ResumoVendasPagamentos shape for totals and payment methods, and produtos lists stock per
 * product.
 */
package com.soldanex.orders.printer.lib.recebimento_valores.shared;

import java.util.LinkedList;
import java.util.List;

/**
 * Representa os dados da impressão de resumo de vendas
 */
public class ResumoVendas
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

    public String periodoInicial;
    public String periodoFinal;
    public String vendedor;
    public String veiculo;
    public String observacao;

    /**
     * Unlike produtos, these two fields start null, so code that reads them must expect null until
     * a caller assigns one.
     */
    public ResumoVendasPagamentos vendas;
    public ResumoVendasPagamentos recebimentos;

    public List<ResumoVendasProduto> produtos = new LinkedList<>();
}
