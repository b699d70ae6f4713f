/*
 * Prints a sales summary for a period as fixed-width text on a mobile printer. imprimir connects
 * by MAC address and then writes the company block, the print header, the vehicle stock, the
 * account statement and a blank date and signature stub, in that order. The stock and statement
 * sections skip themselves when their lists are null or empty, so a summary with no data still
 * prints the header and the stub. Amount rows are right-aligned to 48 columns by padding each
 * value to 48 minus its label length. Errors are shown as Toasts on the UI thread, and the
 * connection is closed in finally.
 */
package com.soldanex.orders.printer.lib.recebimento_valores;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.soldanex.orders.R;
import com.soldanex.orders.printer.FormatterUtils;
import com.soldanex.orders.printer.lib.MobilePrinter;
import com.soldanex.orders.printer.lib.PrinterInteface;
import com.soldanex.orders.printer.lib.atendimentos.shared.FormaPagamento;
import com.soldanex.orders.printer.lib.recebimento_valores.shared.ResumoVendas;
import com.soldanex.orders.printer.lib.recebimento_valores.shared.ResumoVendasProduto;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.lang3.StringUtils;

public class ResumoVendasPrinter implements PrinterInteface<ResumoVendas> {

    protected final MobilePrinter printer;
    protected final Context context;

    public ResumoVendasPrinter(MobilePrinter printer, Context context) {
        this.printer = printer;
        this.context = context;
    }

    /**
     * Follows the same connect, print and close pattern as the receipt printer: nothing is sent if
     * connect returns false, and any exception is shown as a toast with its message.
     */
    @Override
    public void imprimir(String macaddress, ResumoVendas resumo) {
        boolean conectado = this.printer.connect(macaddress);
        if (!conectado) {
            ((Activity) this.context).runOnUiThread(() -> Toast.makeText(this.context, context.getString(R.string.nao_possivel_conectar_impressora), Toast.LENGTH_LONG).show());
            return;
        }

        try {
            // The order sets the page layout: the "RESUMO DE VENDAS" title is printed inside
            // imprimirDadosEmpresa, so that call must stay first.
            this.imprimirDadosEmpresa(resumo);
            this.imprimirCabecalho(resumo);
            this.imprimirEstoque(resumo);
            this.imprimirPrestacaoContas(resumo);
            this.imprimirRecibo();

            this.printer.reset();
            this.printer.feedLines(5);
        } catch (Exception e) {
            ((Activity) this.context).runOnUiThread(() -> Toast.makeText(this.context, context.getString(R.string.print_canceled) + ": " + e.getMessage(), Toast.LENGTH_LONG).show());
        } finally {
            this.printer.closeConnect();
        }
    }

    /**
     * Prints the centred bold title and a separator, then resets before the left-side company
     * block.
     */
    private void imprimirDadosEmpresa(ResumoVendas resumo) {
        this.printer.setBold();
        this.printer.setAlignCenter();
        this.printer.sendString("RESUMO DE VENDAS");
        this.printer.setNormal();
        this.printer.quebrarLinha();

        this.printer.sendString("------------------------------------------------");
        this.printer.reset();
        this.printer.setLineSpacing(1);

        this.printer.setBold();
        this.printer.quebrarLinha();
        this.printer.sendString("EMPRESA:");
        this.printer.setNormal();
        this.printer.quebrarLinha();

        this.printer.sendString(resumo.empresaNome);

        if (StringUtils.isNotEmpty(resumo.empresaEndereco)) {
            this.printer.quebrarLinha();
            this.printer.sendString("Endereço: " + resumo.empresaEndereco + ", " + resumo.empresaEnderecoNumero + " - " + (StringUtils.isNotEmpty(resumo.empresaEnderecoComplemento) ? resumo.empresaEnderecoComplemento + " - " : "") + resumo.empresaEnderecoBairro + " - " + resumo.empresaEnderecoCep + " - " + resumo.empresaEnderecoCidade + ", " + resumo.empresaEnderecoUF + ".", 48, "Endereço:");
        }

        this.printer.quebrarLinha();
        this.printer.setBold();
        // The raw length decides the label: 14 characters, as in 000.000.000-00, gives CPF. The IE
        // below prints only for longer documents that also have an IE.
        String tipoDoc1 = resumo.empresaDocumento1.length() == 14 ? "CPF" : "CNPJ";
        this.printer.sendString(tipoDoc1.concat(": "));
        this.printer.setNormal();
        this.printer.sendString(resumo.empresaDocumento1 + "  ");

        if (resumo.empresaDocumento1.length() > 14 && StringUtils.isNotEmpty(resumo.empresaDocumento2)) {
            this.printer.setBold();
            this.printer.sendString("IE: ");
            this.printer.setNormal();
            this.printer.sendString(resumo.empresaDocumento2);
        }

        if (StringUtils.isNotEmpty(resumo.empresaTelefone)) {
            this.printer.quebrarLinha();
            this.printer.setBold();
            this.printer.sendString("Telefone: ");
            this.printer.setNormal();
            this.printer.sendString(resumo.empresaTelefone);
        }

        this.printer.quebrarLinha();
        this.printer.sendString("------------------------------------------------");
        this.printer.quebrarLinha();
    }

    /**
     * Protected and overridable. The print date comes from the device clock at print time,
     * formatted dd/MM/yyyy in the default time zone.
     */
    protected void imprimirCabecalho(ResumoVendas resumo) {
        this.printer.reset();
        this.printer.setLineSpacing(1);
        this.printer.sendString("Data da impressão: " + new SimpleDateFormat("dd/MM/yyyy").format(new Date()));
        this.printer.quebrarLinha();
        this.printer.sendString("Periodo de " + resumo.periodoInicial + " até " + resumo.periodoFinal);
        this.printer.quebrarLinha();
        this.printer.sendString("Usuário: " + resumo.vendedor);
        this.printer.quebrarLinha();
        // The vehicle line is skipped only when empty or null. The observation below uses
        // isNotBlank, so whitespace-only text is skipped as well.
        if (!StringUtils.isEmpty(resumo.veiculo)) {
            this.printer.sendString("Veiculo: " + resumo.veiculo);
            this.printer.quebrarLinha();
        }

        if (StringUtils.isNotBlank(resumo.observacao)) {
            this.printer.sendString("Observação: " + resumo.observacao);
            this.printer.quebrarLinha();
        }

        this.printer.sendString("------------------------------------------------");
        this.printer.quebrarLinha();
    }

    private void imprimirEstoque(ResumoVendas resumo) {
        // A null or empty product list prints nothing, not even the title or the separator.
        if (resumo.produtos == null || resumo.produtos.isEmpty()) {
            return;
        }

        this.printer.reset();
        this.printer.setLineSpacing(1);
        this.printer.setBold();
        this.printer.sendString("Estoque do veiculo:");
        this.printer.setNormal();
        this.printer.feedLines(1);

        for (ResumoVendasProduto produto : resumo.produtos) {
            // Fractional units show two decimals and others show none. For example, 2.5 prints as
            // "2.50" or, with DecimalFormat's default half-even rounding, as "2".
            DecimalFormat decimalFormat = new DecimalFormat(produto.unidadeMedidaVendaFracionada ? "0.00" : "0");
            this.printer.sendString(produto.nome);
            // The stock value is padded to the width left after the name. If the name is 48
            // characters or longer, the size is zero or negative, leftPad returns the value
            // unchanged, and the line overflows.
            this.printer.sendString(StringUtils.leftPad(decimalFormat.format(produto.estoque), 48 - produto.nome.length()));
            this.printer.quebrarLinha();
        }

        this.printer.sendString("------------------------------------------------");
        this.printer.quebrarLinha();
    }

    private void imprimirPrestacaoContas(ResumoVendas resumo) {
        // These two tests repeat the early-return checks in imprimirVendasPorMeioPagamento and
        // imprimirRecebimentos. The title and closing separator therefore appear only when at
        // least one of them prints. A non-null vendas or recebimentos must have a non-null
        // formasPagamento list.
        final boolean temVenda = resumo.vendas != null && !resumo.vendas.formasPagamento.isEmpty();
        final boolean temRecebimento = resumo.recebimentos != null && !resumo.recebimentos.formasPagamento.isEmpty();
        final boolean temPrestacao = temVenda || temRecebimento;

        if (temPrestacao) {
            this.printer.reset();
            this.printer.setLineSpacing(1);
            this.printer.setBold();
            this.printer.sendString("Prestação de contas:");
            this.printer.feedLines(1);
        }

        // Both calls are unconditional because each method checks its own data and returns early
        // when there is nothing to print.
        imprimirVendasPorMeioPagamento(resumo);

        imprimirRecebimentos(resumo);

        if (temPrestacao) {
            this.printer.sendString("------------------------------------------------");
            this.printer.quebrarLinha();
        }
    }

    private void imprimirVendasPorMeioPagamento(ResumoVendas resumo) {
        if (resumo.vendas == null || resumo.vendas.formasPagamento.isEmpty()) {
            return;
        }

        this.printer.reset();
        this.printer.setLineSpacing(1);
        this.printer.setBold();
        this.printer.sendString("Vendas por meios de pagamento:");
        this.printer.quebrarLinha();
        this.printer.setNormal();

        for (FormaPagamento formaPagamento : resumo.vendas.formasPagamento) {
            this.printer.sendString(formaPagamento.nome);
            // Right-aligns each method's total against its name, as in the stock section.
            this.printer.sendString(StringUtils.leftPad(FormatterUtils.formatarValor(formaPagamento.valorTotal), 48 - formaPagamento.nome.length()));
            this.printer.quebrarLinha();
        }
        this.printer.feedLines(2);

        // Bonus is printed only when positive. 11 is the length of "Bonificação"; 20, 5 and 13
        // below are the lengths of the other labels.
        if (resumo.vendas.totalBonificacao > 0) {
            this.printer.quebrarLinha();
            this.printer.sendString("Bonificação");
            this.printer.sendString(StringUtils.leftPad(FormatterUtils.formatarValor(resumo.vendas.totalBonificacao), 48 - 11));
        }

        this.printer.sendString("Total dos pagamentos");
        this.printer.sendString(StringUtils.leftPad(FormatterUtils.formatarValor(resumo.vendas.totalPagamentos), 48 - 20));

        if (resumo.vendas.troco > 0) {
            this.printer.quebrarLinha();
            this.printer.sendString("Troco");
            this.printer.sendString(StringUtils.leftPad(FormatterUtils.formatarValor(resumo.vendas.troco), 48 - 5));
        }

        this.printer.quebrarLinha();
        this.printer.sendString("Total vendido");
        this.printer.sendString(StringUtils.leftPad(FormatterUtils.formatarValor(resumo.vendas.total), 48 - 13));
        this.printer.feedLines(1);
    }

    private void imprimirRecebimentos(ResumoVendas resumo) {
        // Same layout as the sales section, with no bonus line. 14 is the length of "Total
        // recebido".
        if (resumo.recebimentos == null || resumo.recebimentos.formasPagamento.isEmpty()) {
            return;
        }

        this.printer.reset();
        this.printer.setLineSpacing(1);
        this.printer.setBold();
        this.printer.sendString("Recebimentos:");
        this.printer.quebrarLinha();
        this.printer.setNormal();

        for (FormaPagamento formaPagamento : resumo.recebimentos.formasPagamento) {
            this.printer.sendString(formaPagamento.nome);
            this.printer.sendString(StringUtils.leftPad(FormatterUtils.formatarValor(formaPagamento.valorTotal), 48 - formaPagamento.nome.length()));
            this.printer.quebrarLinha();
        }
        this.printer.quebrarLinha();

        this.printer.sendString("Total dos pagamentos");
        this.printer.sendString(StringUtils.leftPad(FormatterUtils.formatarValor(resumo.recebimentos.totalPagamentos), 48 - 20));

        // The change line is added only for a positive amount.
        if (resumo.recebimentos.troco > 0) {
            this.printer.quebrarLinha();
            this.printer.sendString("Troco");
            this.printer.sendString(StringUtils.leftPad(FormatterUtils.formatarValor(resumo.recebimentos.troco), 48 - 5));
        }

        this.printer.quebrarLinha();
        this.printer.sendString("Total recebido");
        this.printer.sendString(StringUtils.leftPad(FormatterUtils.formatarValor(resumo.recebimentos.total), 48 - 14));
        this.printer.quebrarLinha();
    }

    /**
     * Prints a blank date template and a signature line side by side, then the caption and a
     * dashed cut line. Unlike the receipt printer, the date is left for hand filling.
     */
    private void imprimirRecibo() {
        this.printer.reset();
        this.printer.setLineSpacing(1);
        this.printer.feedLines(4);
        this.printer.sendString("____/____/________   __________________________");
        this.printer.reset();

        this.printer.quebrarLinha();
        this.printer.sendString("                      Identificação/Assinatura ");
        this.printer.feedLines(1);

        this.printer.setAlignCenter();
        this.printer.sendString("- - - - - - - - - - - - - - - - - - - - - - - -");
        this.printer.feedLines(1);
    }
}
