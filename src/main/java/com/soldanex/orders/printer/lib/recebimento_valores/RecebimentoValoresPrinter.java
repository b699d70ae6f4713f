/*
 * Prints a receipt and payment statement for money received against open debts, as fixed-width
 * text on a mobile printer. imprimir connects by MAC address and, only when that succeeds, writes
 * the sections in a fixed order: a signed receipt stub, header, issuer, client, totals, payment
 * breakdown and per-item debt detail. Every section method writes through the single shared
 * printer field, so bold, alignment and spacing carry over from one call to the next unless a
 * section resets them. Connection or printing failures are shown as a long Toast on the UI thread.
 * The connection is closed in every case once it has been opened.
 */
package com.soldanex.orders.printer.lib.recebimento_valores;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.soldanex.orders.R;
import com.soldanex.orders.componentes.Utils;
import com.soldanex.orders.printer.FormatterUtils;
import com.soldanex.orders.printer.lib.MobilePrinter;
import com.soldanex.orders.printer.lib.PrinterInteface;
import com.soldanex.orders.printer.lib.atendimentos.shared.FormaPagamento;
import com.soldanex.orders.printer.lib.atendimentos.shared.Parcela;
import com.soldanex.orders.printer.lib.recebimento_valores.shared.RecebimentoValores;
import com.soldanex.orders.printer.lib.recebimento_valores.shared.RecebimentoValoresItem;

import org.apache.commons.lang3.StringUtils;

/**
 * One instance keeps the same printer and context for its whole life, and each imprimir call opens
 * and closes its own connection, so two concurrent calls would write to the same printer object.
 */
public class RecebimentoValoresPrinter implements PrinterInteface<RecebimentoValores> {

    protected final MobilePrinter printer;
    /**
     * Used to load string resources and to show toasts; both error paths cast it to Activity to
     * reach runOnUiThread, so a non-Activity context fails there with ClassCastException.
     */
    protected final Context context;

    public RecebimentoValoresPrinter(MobilePrinter printer, Context context) {
        this.printer = printer;
        this.context = context;
    }

    @Override
    public void imprimir(String macaddress, RecebimentoValores recebimento) {
        // The return on failure comes before the try block, so nothing is written and closeConnect
        // is not called for a connection that never opened.
        boolean conectado = this.printer.connect(macaddress);
        if (!conectado) {
            ((Activity) this.context).runOnUiThread(() -> Toast.makeText(this.context, context.getString(R.string.nao_possivel_conectar_impressora), Toast.LENGTH_LONG).show());
            return;
        }

        // The order of these calls is the printed order, so the signature stub comes out above the
        // statement. An exception in any section skips the sections after it and is shown with its
        // message.
        try {
            this.imprimirRecibo(recebimento);
            this.imprimirCabecalho(recebimento);
            this.imprimirDadosEmpresa(recebimento);
            this.imprimirDadosCliente(recebimento);
            this.imprimirDadosRecebimento(recebimento);
            this.imprimirFormasPagamento(recebimento);
            this.imprimirItens(recebimento);

            // After the last item, the printer is reset and five blank lines are fed.
            this.printer.reset();
            this.printer.feedLines(5);
        } catch (Exception e) {
            ((Activity) this.context).runOnUiThread(() -> Toast.makeText(this.context, context.getString(R.string.print_canceled) + ": " + e.getMessage(), Toast.LENGTH_LONG).show());
        } finally {
            // Runs after both success and a caught exception, so the printer connection is
            // released on either path.
            this.printer.closeConnect();
        }
    }

    /**
     * Prints the receipt text, an underlined date next to a signature line, the caption under it
     * and a dashed cut line. The caption's leading spaces move it toward the signature line.
     */
    private void imprimirRecibo(RecebimentoValores value) {
        this.printer.reset();
        this.printer.setLineSpacing(1);
        this.printer.sendString(getCabecalhoRecibo(value), 48);
        this.printer.feedLines(4);

        // The date must contain at least two slashes, or indexing dataReceb[2] throws; imprimir's
        // catch then cancels the print. For example, a value in dd/MM/yyyy form is printed as " dd
        // / MM / yyyy ".
        String[] dataReceb = value.data.split("/");

        this.printer.setUnderline();
        this.printer.sendString(" " + dataReceb[0] + " / " + dataReceb[1] + " / " + dataReceb[2] + " ");
        this.printer.setNormal();
        this.printer.sendString("   _____________________________");
        this.printer.reset();

        this.printer.quebrarLinha();
        this.printer.sendString("                     Identificação/Assinatura  ");
        this.printer.feedLines(1);

        this.printer.setAlignCenter();
        this.printer.sendString("- - - - - - - - - - - - - - - - - - - - - - - -");
        this.printer.feedLines(1);
    }

    protected String getCabecalhoRecibo(RecebimentoValores recebimento) {
        // Only digits are counted here. A document with 11 digits, such as a CPF written as
        // 000.000.000-00, is labelled CPF. Any other count, including a 14-digit CNPJ, is labelled
        // CNPJ.
        String tipoDocumento = Utils.somenteNumeros(recebimento.clienteDocumento1).length() == 11 ? "CPF" : "CNPJ";
        return "Recebemos de " + recebimento.clienteNome + ", " + tipoDocumento + " " + recebimento.clienteDocumento1 + ", o valor de R$" + FormatterUtils.formatarValor(recebimento.totalRecebido) + " referente a amortização de parcelas em aberto até esta data.";
    }

    /**
     * Protected and non-final, so a subclass can replace the header while imprimir keeps its place
     * in the print order.
     */
    protected void imprimirCabecalho(RecebimentoValores recebimento) {
        this.printer.setBold();
        this.printer.setAlignCenter();
        this.printer.sendString("DEMONSTRATIVO FINANCEIRO");
        this.printer.setNormal();
        this.printer.quebrarLinha();

        this.printer.sendString("------------------------------------------------");
        this.printer.quebrarLinha();
        // The second argument is 48, the same number of characters as the dashed separator lines
        // around this text.
        this.printer.sendString("Atendimento " + recebimento.codigo + " realizado em " + recebimento.dataHora + " por " + recebimento.vendedor, 48);
        this.printer.quebrarLinha();
        this.printer.sendString("------------------------------------------------");
        this.printer.quebrarLinha();
    }

    /**
     * Prints the issuer's name, its optional address, documents and optional phone. The block
     * closes with a separator.
     */
    private void imprimirDadosEmpresa(RecebimentoValores recebimento) {
        this.printer.reset();
        this.printer.setLineSpacing(1);

        this.printer.setBold();
        this.printer.sendString("EMITENTE:");
        this.printer.setNormal();
        this.printer.quebrarLinha();

        this.printer.sendString(recebimento.empresaNome);

        if (StringUtils.isNotEmpty(recebimento.empresaEndereco)) {
            this.printer.quebrarLinha();
            // The complement and its " - " separator are added only when the complement is
            // non-empty. Every other address part is always concatenated.
            this.printer.sendString("Endereço: " + recebimento.empresaEndereco + ", " + recebimento.empresaEnderecoNumero + " - " + (StringUtils.isNotEmpty(recebimento.empresaEnderecoComplemento) ? recebimento.empresaEnderecoComplemento + " - " : "") + recebimento.empresaEnderecoBairro + " - " + recebimento.empresaEnderecoCep + " - "
                    + recebimento.empresaEnderecoCidade + ", " + recebimento.empresaEnderecoUF + ".", 48, "Endereço:");
        }

        this.printer.quebrarLinha();
        this.printer.setBold();
        // Unlike getCabecalhoRecibo, this checks the raw string length. The 14 characters of a
        // formatted CPF such as 000.000.000-00 give CPF; any other length gives CNPJ.
        String tipoDoc1 = recebimento.empresaDocumento1.length() == 14 ? "CPF" : "CNPJ";
        this.printer.sendString(tipoDoc1.concat(": "));
        this.printer.setNormal();
        this.printer.sendString(recebimento.empresaDocumento1 + "  ");

        // The IE is printed on the same line, after the document and its two spaces. This happens
        // only when the document is longer than 14 characters and an IE is present.
        if (recebimento.empresaDocumento1.length() > 14 && StringUtils.isNotEmpty(recebimento.empresaDocumento2)) {
            this.printer.setBold();
            this.printer.sendString("IE: ");
            this.printer.setNormal();
            this.printer.sendString(recebimento.empresaDocumento2);
        }

        if (StringUtils.isNotEmpty(recebimento.empresaTelefone)) {
            this.printer.quebrarLinha();
            this.printer.setBold();
            this.printer.sendString("Telefone: ");
            this.printer.setNormal();
            this.printer.sendString(recebimento.empresaTelefone);
        }

        this.printer.quebrarLinha();
        this.printer.sendString("------------------------------------------------");
        this.printer.quebrarLinha();
    }

    /**
     * Uses the same layout and length-14 CPF rule as the issuer block, but reads the client
     * fields.
     */
    private void imprimirDadosCliente(RecebimentoValores recebimento) {
        this.printer.setBold();
        this.printer.sendString("CLIENTE:");
        this.printer.setNormal();
        this.printer.quebrarLinha();

        this.printer.sendString(recebimento.clienteNome);

        if (StringUtils.isNotEmpty(recebimento.clienteEndereco)) {
            this.printer.quebrarLinha();
            this.printer.sendString("Endereço: " + recebimento.clienteEndereco + ", " + recebimento.clienteEnderecoNumero + " - " + (StringUtils.isNotEmpty(recebimento.clienteEnderecoComplemento) ? recebimento.clienteEnderecoComplemento + " - " : "") + recebimento.clienteEnderecoBairro + " - " + recebimento.clienteEnderecoCep + " - "
                    + recebimento.clienteEnderecoCidade + ", " + recebimento.clienteEnderecoUF + ".", 48, "Endereço:");
        }

        this.printer.quebrarLinha();
        this.printer.setBold();
        String tipoDoc1 = recebimento.clienteDocumento1.length() == 14 ? "CPF" : "CNPJ";
        this.printer.sendString(tipoDoc1.concat(": "));
        this.printer.setNormal();
        this.printer.sendString(recebimento.clienteDocumento1 + "  ");

        if (recebimento.clienteDocumento1.length() > 14 && StringUtils.isNotEmpty(recebimento.clienteDocumento2)) {
            this.printer.setBold();
            this.printer.sendString("IE: ");
            this.printer.setNormal();
            this.printer.sendString(recebimento.clienteDocumento2);
        }

        if (StringUtils.isNotEmpty(recebimento.clienteTelefone)) {
            this.printer.quebrarLinha();
            this.printer.setBold();
            this.printer.sendString("Telefone: ");
            this.printer.setNormal();
            this.printer.sendString(recebimento.clienteTelefone);
        }

        this.printer.quebrarLinha();
        this.printer.sendString("------------------------------------------------");
        this.printer.quebrarLinha();
    }

    private void imprimirDadosRecebimento(RecebimentoValores recebimento) {
        this.printer.reset();
        this.printer.setLineSpacing(1);
        this.printer.setBold();
        this.printer.sendString("Recebimento de valores em " + recebimento.data);
        this.printer.feedLines(1);
        this.printer.setNormal();

        this.printer.sendString("Debito ate esta data:");
        // Each pad width is 48 minus the label length: 21+27, 15+33 and 14+34. This right-aligns
        // the amounts on the 48-column line. leftPad never truncates, so a longer amount overflows
        // the line.
        this.printer.sendString(StringUtils.leftPad(FormatterUtils.formatarValor(recebimento.valorTotalDebitos), 27, " "));
        this.printer.quebrarLinha();

        this.printer.sendString("Total recebido:");
        this.printer.sendString(StringUtils.leftPad(FormatterUtils.formatarValor(recebimento.totalRecebido), 33, " "));
        this.printer.quebrarLinha();

        this.printer.sendString("Saldo devedor:");
        this.printer.sendString(StringUtils.leftPad(FormatterUtils.formatarValor(recebimento.saldoDevedor), 34, " "));
        this.printer.quebrarLinha();

        this.printer.sendString("------------------------------------------------");
        this.printer.quebrarLinha();
    }

    private void imprimirFormasPagamento(RecebimentoValores recebimento) {
        this.printer.reset();
        this.printer.setLineSpacing(1);
        this.printer.setBold();
        this.printer.sendString("Detalhamento da amortização:");
        this.printer.feedLines(1);
        this.printer.setNormal();

        // Each payment method prints its name, cut to 48 by abreviarTexto, then one row per
        // installment in columns of 22, 16 and 10 characters (48 in all). A bold total row ends
        // the block.
        for (FormaPagamento formaPagamento : recebimento.formasPagamento) {
            this.printer.sendString(Utils.abreviarTexto(formaPagamento.nome, 48));
            this.printer.quebrarLinha();
            // Installment numbers start at 1 and restart for each payment method, because they
            // come from the list index rather than from the installment.
            for (int i = 0; i < formaPagamento.parcelas.size(); i++) {
                Parcela parcela = formaPagamento.parcelas.get(i);
                this.printer.sendString(StringUtils.rightPad("     Parcela " + (i + 1), 22, " "));
                this.printer.sendString(StringUtils.rightPad(parcela.vencimento, 16, " "));
                this.printer.sendString(StringUtils.leftPad(FormatterUtils.formatarValor(parcela.valor), 10, " "));
                this.printer.quebrarLinha();
            }

            this.printer.setBold();
            this.printer.sendString("Total");
            // 5 characters for "Total" plus 43 of padding fill the 48-column line.
            this.printer.sendString(StringUtils.leftPad(FormatterUtils.formatarValor(formaPagamento.valorTotal), 43, " "));
            this.printer.setNormal();
            this.printer.quebrarLinha();
        }

        this.printer.sendString("------------------------------------------------");
        this.printer.quebrarLinha();
    }

    private void imprimirItens(RecebimentoValores recebimento) {
        this.printer.reset();
        this.printer.setLineSpacing(1);
        this.printer.setBold();
        this.printer.sendString("DETALHAMENTO DE DEBITO:");
        this.printer.setNormal();
        this.printer.feedLines(1);

        // Each debt item gets a heading, its due date, then four right-aligned amounts. An empty
        // or null due date prints as "indefinido".
        for (RecebimentoValoresItem item : recebimento.itens) {
            this.printer.sendString("Atendimento " + item.codigo + " de " + item.data);
            this.printer.quebrarLinha();
            this.printer.sendString("Vencimento " + (StringUtils.isEmpty(item.vencimento) ? "indefinido" : item.vencimento));
            this.printer.quebrarLinha();

            // Each pad width is 48 minus the label length: 14+34, 15+33, 10+38 and 11+37.
            this.printer.sendString("Valor original" + StringUtils.leftPad(FormatterUtils.formatarValor(item.total), 34));
            this.printer.quebrarLinha();
            this.printer.sendString("Valor em aberto" + StringUtils.leftPad(FormatterUtils.formatarValor(item.valorEmAberto), 33));
            this.printer.quebrarLinha();
            this.printer.sendString("Pago agora" + StringUtils.leftPad(FormatterUtils.formatarValor(item.totalAmortizado), 38));
            this.printer.quebrarLinha();
            this.printer.sendString("Saldo atual" + StringUtils.leftPad(FormatterUtils.formatarValor(item.saldoDevedor), 37));
            // Items are separated by one fed line. No separator follows the last item, because
            // imprimir feeds paper after it.
            this.printer.feedLines(1);
        }

    }
}
