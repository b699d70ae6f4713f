/*
 * Prints a sales-service receipt on a mobile printer as fixed 48-column text, section by section,
 * from one Atendimento. imprimir opens the connection, runs executarImpressao and closes the
 * connection even when printing throws. executarImpressao calls the section printers in a fixed
 * order, and each one sends formatting commands and text through the shared printer. Subclasses
 * supply the title and the receipt header text and may override some sections and the label for
 * the total.
 */
package com.soldanex.orders.printer.lib.atendimentos;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.widget.Toast;

import br.com.soldanex.utils.BigDecimalEx;

import com.soldanex.orders.R;
import com.soldanex.orders.componentes.Utils;
import com.soldanex.orders.printer.FormatterUtils;
import com.soldanex.orders.printer.lib.ImageUtils;
import com.soldanex.orders.printer.lib.MobilePrinter;
import com.soldanex.orders.printer.lib.PrinterInteface;
import com.soldanex.orders.printer.lib.atendimentos.shared.Atendimento;
import com.soldanex.orders.printer.lib.atendimentos.shared.AtendimentoItem;
import com.soldanex.orders.printer.lib.atendimentos.shared.FormaPagamento;
import com.soldanex.orders.printer.lib.atendimentos.shared.Parcela;

import java.text.DecimalFormat;

import org.apache.commons.lang3.StringUtils;

public abstract class AtendimentoPrinter implements PrinterInteface<Atendimento> {
    /**
     * Connection shared by every section method; it is only valid between connect and closeConnect
     * in imprimir.
     */
    protected final MobilePrinter printer;
    /**
     * Used for string resources and toasts, and cast to Activity to reach the UI thread, so it
     * must be an Activity instance or the cast fails.
     */
    protected final Context context;

    public AtendimentoPrinter(MobilePrinter printer, Context context) {
        this.printer = printer;
        this.context = context;
    }

    @Override
    public void imprimir(String macPrinter, Atendimento atendimento) {
        // If the connection fails, the user gets a toast and nothing is sent.
        boolean conectou = printer.connect(macPrinter);

        if (!conectou) {
            ((Activity) context).runOnUiThread(() -> Toast.makeText(context, context.getString(R.string.nao_possivel_conectar_impressora), Toast.LENGTH_LONG).show());
            return;
        }

        // Any exception while printing is turned into a toast with its message instead of reaching
        // the caller.
        try {
            executarImpressao(atendimento);
        } catch (Exception e) {
            ((Activity) context).runOnUiThread(() -> Toast.makeText(context, context.getString(R.string.print_canceled) + ": " + e.getMessage(), Toast.LENGTH_LONG).show());
        }
        finally {
            // Runs on success and on failure, so the connection is released after every attempt
            // that connected.
            printer.closeConnect();
        }
    }

    /**
     * The order of these calls is the order of the sections on paper. atendimento.formasPagamento
     * and atendimento.observacoes must be non-null, because isEmpty is called on both.
     */
    protected void executarImpressao(Atendimento atendimento) {
        imprimirRecibo(atendimento);
        imprimirCabecalho(atendimento);
        imprimirDadosEmpresa(atendimento);
        imprimirDadosCliente(atendimento);
        imprimirDadosTransportadora(atendimento);
        imprimirItens(atendimento);
        imprimirTotalizacao(atendimento);

        if (!atendimento.formasPagamento.isEmpty())
            imprimirFormasPagamento(atendimento);

        imprimirObservacoes(atendimento);
        // The final blank lines advance the paper past the last printed line.
        printer.feedLines(5);
    }

    /**
     * When the subclass returns null or empty header text, only the dashed separator is printed.
     * Otherwise the header text is followed by a signature area and a date and identification
     * line.
     */
    private void imprimirRecibo(Atendimento atendimento) {
        String reciboTexto = getCabecalhoRecibo(atendimento);

        printer.reset();
        printer.setLineSpacing(1);
        if (!StringUtils.isEmpty(reciboTexto)) {
            // The 48 is the line width in characters that every section lays out against.
            printer.sendString(reciboTexto, 48);
            // Without a signature image, four blank lines leave room to sign by hand. With one,
            // the image takes the place of that space.
            if (atendimento.assinatura == null)
                printer.feedLines(4);
            else {
                printer.feedLines(1);
                imprimirAssinatura(atendimento);
                printer.feedLines(1);
            }
            printer.sendString("____/____/________   __________________________");
            printer.reset();
            printer.quebrarLinha();
            printer.sendString("                      Identificação/Assinatura ");
            printer.feedLines(1);
        }
        printer.setAlignCenter();
        printer.sendString("- - - - - - - - - - - - - - - - - - - - - - - -");
        printer.feedLines(1);
    }

    /**
     * Draws the stored signature into a 576 by 96 pixel white strip, scaled to 96 pixels high and
     * keeping its aspect ratio. The strip is then sent as raster data.
     */
    private void imprimirAssinatura(Atendimento atendimento) {
        final int larguraTotalImpressao = 576;
        Bitmap bmp = Bitmap.createBitmap(larguraTotalImpressao, 96, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        canvas.drawColor(Color.WHITE);

        // cropWhite trims the white margins, so the scaling below is based on the actual ink.
        Bitmap bitmap = ImageUtils.cropWhite(atendimento.assinatura);

        // For example, a cropped 300x150 signature has a ratio of 2 and becomes 192 pixels wide.
        int larguraRedimensionada = Math.round((float) bitmap.getWidth() / bitmap.getHeight() * 96f);
        // centraliza a assinatura sobre a linha de assinatura
        int inicioImpressaoLinha = 415 - larguraRedimensionada / 2;

        // With a width of 192, the image starts at 415 - 96 = 319 and ends at 511.
        canvas.drawBitmap(bitmap,
                new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()),
                new Rect(inicioImpressaoLinha, 0, inicioImpressaoLinha + larguraRedimensionada, 96),
                null);

        printer.quebrarLinha();
        printer.sendBuffer(ImageUtils.decodeBitmap(bmp));
    }

    /**
     * The title is printed bold and centered. After that, reset clears the formatting before the
     * separator and the service line (code, date, seller).
     */
    protected void imprimirCabecalho(Atendimento atendimento) {
        printer.setBold();
        printer.setAlignCenter();
        printer.sendString(getTitulo(atendimento));
        printer.setNormal();

        printer.quebrarLinha();

        printer.reset();
        printer.sendString("------------------------------------------------");
        printer.setLineSpacing(1);
        printer.quebrarLinha();
        printer.sendString("Atendimento " + atendimento.codigo + " realizado em " + atendimento.data + " por " + atendimento.vendedor, 48);
        printer.quebrarLinha();
        printer.sendString("------------------------------------------------");
        printer.quebrarLinha();
    }

    /**
     * Prints the issuer block. The address line appears only when the street is non-empty, and the
     * complement segment is left out when it is empty.
     */
    protected void imprimirDadosEmpresa(Atendimento atendimento) {
        printer.reset();
        printer.setLineSpacing(1);

        printer.setBold();
        printer.sendString("EMITENTE:");
        printer.setNormal();
        printer.quebrarLinha();
        printer.sendString(atendimento.empresaNome);

        if (StringUtils.isNotEmpty(atendimento.empresaEndereco)) {
            printer.quebrarLinha();
            printer.sendString("Endereço: " + atendimento.empresaEndereco
                    + ", " + atendimento.empresaEnderecoNumero
                    + " - " + (StringUtils.isNotEmpty(atendimento.empresaEnderecoComplemento) ? atendimento.empresaEnderecoComplemento + " - " : "")
                    + atendimento.empresaEnderecoBairro + " - " + atendimento.empresaEnderecoCep + " - " +
                    atendimento.empresaEnderecoCidade + ", " +
                    atendimento.empresaEnderecoUF + ".", 48, "Endereço:");
        }

        printer.quebrarLinha();
        printer.setBold();
        // A document 14 characters long, the length of a masked CPF, is labelled CPF. Any other
        // length is labelled CNPJ. empresaDocumento1 must be non-null.
        printer.sendString((atendimento.empresaDocumento1.length() == 14 ? "CPF" : "CNPJ").concat(": "));
        printer.setNormal();
        printer.sendString(atendimento.empresaDocumento1 + "  ");

        // The state registration (IE) is printed only for documents longer than 14 characters,
        // that is, not for CPF-length values.
        if (atendimento.empresaDocumento1.length() > 14 && StringUtils.isNotEmpty(atendimento.empresaDocumento2)) {
            printer.setBold();
            printer.sendString("IE: ");
            printer.setNormal();
            printer.sendString(atendimento.empresaDocumento2);
        }

        if (StringUtils.isNotEmpty(atendimento.empresaTelefone)) {
            printer.quebrarLinha();
            printer.setBold();
            printer.sendString("Telefone: ");
            printer.setNormal();
            printer.sendString(atendimento.empresaTelefone);
        }

        printer.quebrarLinha();
        printer.sendString("------------------------------------------------");
        printer.quebrarLinha();
    }

    /**
     * A blank client name prints a placeholder and skips address, document and phone. When a name
     * is present, each of those lines appears only when its field has content.
     */
    private void imprimirDadosCliente(Atendimento atendimento) {
        printer.setBold();
        printer.sendString("DESTINATÁRIO:");
        printer.setNormal();

        printer.quebrarLinha();

        if (StringUtils.isBlank(atendimento.clienteNome))
            printer.sendString("CONSUMIDOR NÃO IDENTIFICADO");
        else
        {
            printer.sendString(atendimento.clienteNome);

            if (StringUtils.isNotEmpty(atendimento.clienteEndereco)) {
                printer.quebrarLinha();
                printer.sendString("Endereço: " + atendimento.clienteEndereco
                        + ", " + atendimento.clienteEnderecoNumero
                        + " - " + (StringUtils.isNotEmpty(atendimento.clienteEnderecoComplemento) ? atendimento.clienteEnderecoComplemento + " - " : "")
                        + atendimento.clienteEnderecoBairro + " - " + atendimento.clienteEnderecoCep + " - " +
                        atendimento.clienteEnderecoCidade + ", " +
                        atendimento.clienteEnderecoUF + ".", 48, "Endereço:");
            }

            if (!StringUtils.isBlank(atendimento.clienteDocumento1)) {
                printer.quebrarLinha();
                printer.setBold();
                // Uses the same CPF/CNPJ rule as the issuer, but only after the blank check, so a
                // missing client document prints nothing.
                printer.sendString((atendimento.clienteDocumento1.length() == 14 ? "CPF" : "CNPJ").concat(": "));
                printer.setNormal();
                printer.sendString(atendimento.clienteDocumento1 + "  ");

                if (atendimento.clienteDocumento1.length() > 14 && StringUtils.isNotEmpty(atendimento.clienteDocumento2)) {
                    printer.setBold();
                    printer.sendString("IE: ");
                    printer.setNormal();
                    printer.sendString(atendimento.clienteDocumento2);
                }
            }

            if (StringUtils.isNotEmpty(atendimento.clienteTelefone)) {
                printer.quebrarLinha();
                printer.setBold();
                printer.sendString("Telefone: ");
                printer.setNormal();
                printer.sendString(atendimento.clienteTelefone);
            }
        }

        printer.quebrarLinha();
        printer.sendString("------------------------------------------------");
        printer.quebrarLinha();
    }

    /**
     * Each part appears independently. The TRANSPORTADOR header is printed only when a freight
     * mode is set, so vehicle or carrier lines can appear without it.
     */
    private void imprimirDadosTransportadora(Atendimento atendimento) {
        boolean temDadosTransportadora = false;

        if (StringUtils.isNotEmpty(atendimento.transporteModalidade)) {
            printer.reset();
            printer.setLineSpacing(1);
            printer.setBold();
            printer.sendString("TRANSPORTADOR:");
            printer.setNormal();
            printer.quebrarLinha();
            printer.sendString("Frete por conta: " + atendimento.transporteModalidade, 48, "Frete por conta:");
            printer.quebrarLinha();
            temDadosTransportadora = true;
        }

        if (StringUtils.isNotEmpty(atendimento.transporteVeiculoPlaca)) {
            String placa = atendimento.transporteVeiculoPlaca;
            if (StringUtils.isNotEmpty(atendimento.transporteVeiculoEstado))
                placa += " / " + atendimento.transporteVeiculoEstado;

            printer.sendString("Veiculo: " + placa, 48, "Veiculo:");
            printer.quebrarLinha();
            temDadosTransportadora = true;
        }

        if (StringUtils.isNotEmpty(atendimento.transportadoraNome)) {
            printer.sendString("Transportadora: " + atendimento.transportadoraNome, 48, "Transportadora:");
            printer.quebrarLinha();

            if (StringUtils.isNotEmpty(atendimento.transportadoraTelefone)) {
                printer.sendString("Telefone: " + atendimento.transportadoraTelefone, 48, "Telefone:");
                printer.quebrarLinha();
            }

            if (StringUtils.isNotEmpty(atendimento.transportadoraEmail)) {
                printer.sendString("E-mail: " + atendimento.transportadoraEmail, 48, "E-mail:");
                printer.quebrarLinha();
            }

            temDadosTransportadora = true;
        }

        // The closing separator is printed only if at least one transport line was printed, so an
        // order without transport data leaves no empty section.
        if (temDadosTransportadora) {
            printer.sendString("------------------------------------------------");
            printer.quebrarLinha();
        }
    }

    private void imprimirItens(Atendimento atendimento) {
        printer.reset();
        printer.setLineSpacing(1);
        printer.setBold();
        printer.sendString("PRODUTOS:");
        printer.setNormal();
        printer.feedLines(1);

        // Each item prints an optional CFOP line, its name, and a line with quantity, unit and
        // unit price, with the item total right-aligned.
        for (AtendimentoItem item : atendimento.itens) {
            if (!StringUtils.isBlank(item.cfop)) {
                printer.sendString("CFOP " + item.cfop);
                printer.quebrarLinha();
            }
            // Fractional units show the quantity with two decimals. Whole units show it with none.
            DecimalFormat formato = new DecimalFormat(item.unidadeMedidaVendaFracionada ? "0.00" : "0");
            printer.sendString(item.nome);
            printer.quebrarLinha();

            BigDecimalEx precoXquantidade = new BigDecimalEx(item.preco).multiply(item.quantidade).arredondar();

            int casasDecimaisPreco = 2;

            // If the rounded price times quantity does not match the rounded item total, the unit
            // price is recomputed with three decimals so the printed line agrees with the total.
            if (!precoXquantidade.igualA(new BigDecimalEx(item.total).arredondar())) {
                casasDecimaisPreco = 3;

                // Worked case: price 1.99, quantity 3, total 5.95 gives 5.97 against 5.95. The
                // difference of 0.02 divided by 3 rounds to 0.007, giving a price of 1.983.
                BigDecimalEx diff = precoXquantidade.subtract(item.total).divide(item.quantidade).arredondar(casasDecimaisPreco);

                // This overwrites item.preco on the Atendimento passed in, so later reads of the
                // same item see the adjusted price.
                item.preco = (new BigDecimalEx(item.preco).add(diff.multiply(-1))).doubleValue();
            }

            String dadosProduto = "  " + formato.format(item.quantidade) + " " + item.unidadeMedidaVenda + " x " + FormatterUtils.formatarValor(item.preco, casasDecimaisPreco);

            printer.sendString(dadosProduto);
            // The pad width is whatever is left of 48 after the left part. If that part already
            // fills the line, leftPad does not pad and the total follows directly.
            printer.sendString(StringUtils.leftPad(FormatterUtils.formatarValor(item.total), 48 - dadosProduto.length(), " "));

            // Discount lines are padded to 48 columns: 10 + 38 and 15 + 33. They show the discount
            // as negative, followed by the item total minus the discount.
            if (item.desconto > 0) {
                printer.quebrarLinha();
                printer.sendString("  desconto");
                printer.sendString(StringUtils.leftPad("-" + FormatterUtils.formatarValor(item.desconto), 38, " "));
                printer.sendString("  total do item");
                double totalComDesconto = item.total - item.desconto;
                printer.sendString(StringUtils.leftPad(FormatterUtils.formatarValor(totalComDesconto), 33, " "));
            }

            if (StringUtils.isNotEmpty(item.observacao)) {
                printer.quebrarLinha();
                printer.sendString("Observação: " + item.observacao);
            }

            printer.feedLines(1);
        }
    }

    /**
     * Every label plus its pad width adds up to 48, for example 18 + 30 for the product total.
     * Keep these pairs in step if a label changes. Each optional line appears only for a positive
     * value.
     */
    private void imprimirTotalizacao(Atendimento atendimento) {
        printer.reset();
        printer.setLineSpacing(1);
        printer.sendString("Total dos produtos");
        printer.sendString(StringUtils.leftPad(FormatterUtils.formatarValor(atendimento.valorItens), 30, " "));
        printer.quebrarLinha();
        if (atendimento.valorDescontos > 0) {
            printer.sendString("Descontos");
            printer.sendString(StringUtils.leftPad("-" + FormatterUtils.formatarValor(atendimento.valorDescontos), 39, " "));
            printer.quebrarLinha();
        }
        if (atendimento.valorTotalEncargos > 0) {
            printer.sendString("Custo operacional");
            printer.sendString(StringUtils.leftPad(FormatterUtils.formatarValor(atendimento.valorTotalEncargos), 31, " "));
            printer.quebrarLinha();
        }
        if (atendimento.valorFrete > 0) {
            printer.sendString("Frete");
            printer.sendString(StringUtils.leftPad(FormatterUtils.formatarValor(atendimento.valorFrete), 43, " "));
            printer.quebrarLinha();
        }

        printer.setBold();
        printer.sendString(getDescricaoTotal());
        // The pad width is taken from getDescricaoTotal, so a subclass label of any length still
        // ends the value at column 48.
        printer.sendString(StringUtils.leftPad(FormatterUtils.formatarValor(atendimento.valorTotal), 48 - getDescricaoTotal().length(), " "));
        printer.setNormal();
        printer.feedLines(1);

        imprimirTotalizacaoImpostos(atendimento);
    }

    /**
     * Does nothing unless at least one of the four tax values is positive. This prevents an empty
     * IMPOSTOS heading.
     */
    private void imprimirTotalizacaoImpostos(Atendimento atendimento) {
        boolean temImpostos = atendimento.valorICMS > 0 ||
                atendimento.valorIPI > 0 ||
                atendimento.valorFCP_ST > 0 ||
                atendimento.valorImpostos > 0;

        if (!temImpostos) return;

        // The separator is sent before reset, so it uses whatever formatting was active after the
        // total line.
        printer.sendString("------------------------------------------------");
        printer.quebrarLinha();
        printer.reset();
        printer.setLineSpacing(1);
        printer.setBold();
        printer.sendString("IMPOSTOS:");
        printer.setNormal();
        printer.feedLines(1);

        if (atendimento.valorICMS > 0) {
            printer.sendString("Total do ICMS-ST");
            printer.sendString(StringUtils.leftPad(FormatterUtils.formatarValor(atendimento.valorICMS), 32, " "));
            printer.quebrarLinha();
        }
        if (atendimento.valorIPI > 0) {
            printer.sendString("Total do IPI");
            printer.sendString(StringUtils.leftPad(FormatterUtils.formatarValor(atendimento.valorIPI), 36, " "));
            printer.quebrarLinha();
        }
        if (atendimento.valorFCP_ST > 0) {
            printer.sendString("Total do FCP-ST");
            printer.sendString(StringUtils.leftPad(FormatterUtils.formatarValor(atendimento.valorFCP_ST), 33, " "));
            printer.quebrarLinha();
        }
        // The approximate-tax label takes two lines. The second line is 32 characters, and the
        // value is padded to 16 to reach 48.
        if (atendimento.valorImpostos > 0) {
            printer.sendString("Total aproximado de impostos");
            printer.quebrarLinha();
            printer.sendString("federais, estaduais e municipais");
            printer.sendString(StringUtils.leftPad(FormatterUtils.formatarValor(atendimento.valorImpostos), 16, " "));
            printer.quebrarLinha();
        }
        printer.feedLines(1);
    }

    /**
     * Runs only when executarImpressao finds payment methods. Each method prints its name, up to
     * 48 characters, then its installments and a bold total.
     */
    private void imprimirFormasPagamento(Atendimento atendimento)
    {
        printer.sendString("------------------------------------------------");
        printer.quebrarLinha();

        printer.reset();
        printer.setLineSpacing(1);
        printer.setBold();
        printer.sendString("FORMAS DE PAGAMENTO:");
        printer.feedLines(1);
        printer.setNormal();

        for (FormaPagamento formaPagamento : atendimento.formasPagamento) {
            printer.sendString(Utils.abreviarTexto(formaPagamento.nome, 48));
            printer.quebrarLinha();

            for (int i = 0; i < formaPagamento.parcelas.size(); i++) {
                Parcela parcela = formaPagamento.parcelas.get(i);
                // The installment columns are 22 + 16 + 10 = 48: number, due date, and value
                // right-aligned.
                printer.sendString(StringUtils.rightPad("  Parcela " + (i + 1), 22, " "));
                printer.sendString(StringUtils.rightPad(parcela.vencimento, 16, " "));
                printer.sendString(StringUtils.leftPad(FormatterUtils.formatarValor(parcela.valor), 10, " "));
                printer.quebrarLinha();
            }

            printer.setBold();
            printer.sendString("Total");
            printer.sendString(StringUtils.leftPad(FormatterUtils.formatarValor(formaPagamento.valorTotal), 43, " "));
            printer.setNormal();
            printer.quebrarLinha();
        }
    }

    /**
     * Skipped when observacoes is empty. The label is passed so the text can be laid out against
     * it within 48 columns.
     */
    protected void imprimirObservacoes(Atendimento atendimento) {
        if (!atendimento.observacoes.isEmpty()) {
            printer.sendString("------------------------------------------------");
            printer.quebrarLinha();
            printer.reset();
            printer.setLineSpacing(1);
            printer.sendString("Observações: " + atendimento.observacoes, 48, "Observações:");
            printer.feedLines(1);
            printer.setNormal();
        }
    }

    /**
     * Subclasses may return a different label for the bold grand-total line.
     */
    protected String getDescricaoTotal(){ return "Total"; }

    /**
     * Text of the bold, centered title line at the top of the document.
     */
    protected abstract String getTitulo(Atendimento atendimento);
    /**
     * Text printed above the signature area. Returning null or empty leaves out the whole
     * signature block.
     */
    protected abstract String getCabecalhoRecibo(Atendimento atendimento);
}
