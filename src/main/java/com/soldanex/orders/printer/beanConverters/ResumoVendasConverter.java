/*
 * Turns a BNResumoVenda period summary into the printable ResumoVendas: period, seller, vehicle,
 * company header, vehicle stock, and two payment breakdowns, one for sales and one for received
 * values. converter() fills one ResumoVendas held in a field, running the steps in a fixed order
 * and returning that same object. Products are appended to registro.produtos, so calling
 * converter() twice on one instance lists them twice. Sales and receipts share the same summing
 * pattern but are written to separate ResumoVendasPagamentos blocks.
 */
package com.soldanex.orders.printer.beanConverters;

import br.com.soldanex.utils.BigDecimalEx;

import com.soldanex.orders.atendimentos.BNAtendimentoPagamento;
import com.soldanex.orders.componentes.Utils;
import com.soldanex.orders.configuracoes.Configuracoes;
import com.soldanex.orders.printer.lib.atendimentos.shared.FormaPagamento;
import com.soldanex.orders.printer.lib.recebimento_valores.shared.ResumoVendas;
import com.soldanex.orders.printer.lib.recebimento_valores.shared.ResumoVendasPagamentos;
import com.soldanex.orders.printer.lib.recebimento_valores.shared.ResumoVendasProduto;
import com.soldanex.orders.shared.BNPessoa;
import com.soldanex.orders.shared.BNPessoaEndereco;
import com.soldanex.orders.shared.BNProduto;
import com.soldanex.orders.shared.BNResumoVenda;

public class ResumoVendasConverter {

    private final ResumoVendas registro = new ResumoVendas();
    private final BNResumoVenda resumoVenda;

    public ResumoVendasConverter(BNResumoVenda resumoVenda) {
        this.resumoVenda = resumoVenda;
    }

    public ResumoVendas converter() {
        registro.periodoInicial = Utils.dateFromRest(resumoVenda.getPeriodoInicial());
        registro.periodoFinal = Utils.dateFromRest(resumoVenda.getPeriodoFinal());
        registro.vendedor = Configuracoes.instance.getVendedor().getNOME();
        registro.veiculo = resumoVenda.getVeiculo();
        registro.observacao = resumoVenda.getObservacao();

        converterEmpresa();
        converterProdutosVeiculo();
        converterResumoVendas();
        converterResumoRecebimentos();

        return registro;
    }

    private void converterEmpresa() {
        final BNPessoa empresa = Configuracoes.instance.getConfiguracoesUnidade().getPESSOA();

        registro.empresaNome = empresa.getNOME();
        registro.empresaDocumento1 = empresa.getDOCUMENTO();
        registro.empresaDocumento2 = empresa.getDOCUMENTO2();

        final BNPessoaEndereco endereco = empresa.getENDERECO();
        registro.empresaEndereco = endereco.getENDERECO();
        registro.empresaEnderecoNumero = endereco.getNUMERO();
        registro.empresaEnderecoComplemento = endereco.getCOMPLEMENTO();
        registro.empresaEnderecoBairro = endereco.getBAIRRO();
        registro.empresaEnderecoCep = endereco.getCEP();
        registro.empresaEnderecoCidade = endereco.getCIDADE().getNOME();
        registro.empresaEnderecoUF = endereco.getESTADO().getSIGLA();

        registro.empresaTelefone = empresa.getTELEFONE().getTelefoneFormatado();
    }

    /**
     * Appends one ResumoVendasProduto per vehicle product, keeping the summary's order. The list
     * is left untouched when there are no products.
     */
    private void converterProdutosVeiculo() {
        if (resumoVenda.getProdutosVeiculo().isEmpty()) {
            return;
        }

        for (final BNProduto produto : resumoVenda.getProdutosVeiculo()) {
            final ResumoVendasProduto item = new ResumoVendasProduto();
            item.nome = produto.getNOME();
            // Only the exact string "S" marks the sale unit as fractional. Any other value,
            // including lowercase "s", counts as whole units.
            item.unidadeMedidaVendaFracionada = produto.getDADOS_UNIDADE_MEDIDA_VENDA().getQUANTIDADE_FRACIONADA().equals("S");
            item.estoque = new BigDecimalEx(produto.getESTOQUE().getQUANTIDADE_ATUAL()).doubleValue();

            registro.produtos.add(item);
        }
    }

    private void converterResumoVendas() {
        // With no sale payments, registro.vendas is not created here and keeps its default from
        // ResumoVendas.
        if (resumoVenda.getVendas().getPagamentos().isEmpty()) {
            return;
        }

        registro.vendas = new ResumoVendasPagamentos();

        BigDecimalEx totalPagamentos = new BigDecimalEx();

        for (final BNAtendimentoPagamento pagamento : resumoVenda.getVendas().getPagamentos()) {
            final FormaPagamento formaPagamento = new FormaPagamento();
            formaPagamento.nome = pagamento.getMEIO_PAGAMENTO_EXIBICAO();
            formaPagamento.valorTotal = new BigDecimalEx(pagamento.getVALOR()).doubleValue();

            registro.vendas.formasPagamento.add(formaPagamento);

            // Adds each payment's double value and rounds after every step, keeping the running
            // total on the rounded scale. For example, 30.00 then 20.00 gives 50.00.
            totalPagamentos = totalPagamentos.add(formaPagamento.valorTotal).arredondar();
        }

        registro.vendas.totalPagamentos = totalPagamentos.arredondar().doubleValue();
        // The printed total comes from the summary itself, not from the payments summed above, so
        // total and totalPagamentos can differ. Change and bonus amounts are also taken from the
        // summary as they are.
        registro.vendas.total = new BigDecimalEx(resumoVenda.getVendas().getTotal()).doubleValue();
        registro.vendas.troco = new BigDecimalEx(resumoVenda.getVendas().getTroco()).doubleValue();
        registro.vendas.totalBonificacao = new BigDecimalEx(resumoVenda.getVendas().getTotalBonificado()).doubleValue();
    }

    /**
     * Mirrors converterResumoVendas for received values, except that no bonus total is set. With
     * no payments, registro.recebimentos keeps its default.
     */
    private void converterResumoRecebimentos() {
        if (resumoVenda.getRecebimentoValores().getPagamentos().isEmpty()) {
            return;
        }

        registro.recebimentos = new ResumoVendasPagamentos();

        BigDecimalEx totalPagamentos = new BigDecimalEx();

        for (final BNAtendimentoPagamento pagamento : resumoVenda.getRecebimentoValores().getPagamentos()) {
            final FormaPagamento formaPagamento = new FormaPagamento();
            formaPagamento.nome = pagamento.getMEIO_PAGAMENTO_EXIBICAO();
            formaPagamento.valorTotal = new BigDecimalEx(pagamento.getVALOR()).doubleValue();

            registro.recebimentos.formasPagamento.add(formaPagamento);

            totalPagamentos = totalPagamentos.add(formaPagamento.valorTotal).arredondar();
        }

        registro.recebimentos.totalPagamentos = totalPagamentos.arredondar().doubleValue();
        registro.recebimentos.troco = new BigDecimalEx(resumoVenda.getRecebimentoValores().getTroco()).doubleValue();
        registro.recebimentos.total = new BigDecimalEx(resumoVenda.getRecebimentoValores().getTotal()).doubleValue();
    }
}
