/*
 * Prints an electronic fiscal coupon (SAT CF-e) extract for an Atendimento on a mobile printer.
 * imprimir connects, then runs the section methods in a fixed order. Most sections first reset the
 * printer style and then write text padded to a 48-column row. The signature, barcode and QR code
 * are sent as bitmaps; the signature and QR code are drawn 576 pixels wide. Any exception stops
 * the remaining sections and is shown as a Toast on the UI thread, and the connection is closed
 * afterwards.
 */
package com.soldanex.orders.printer.lib.atendimentos;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.widget.Toast;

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
import com.soldanex.orders.printer.lib.boletos.BarcodeUtils;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;

import java.text.DecimalFormat;

import org.apache.commons.lang3.StringUtils;

public class SatCFePrinter implements PrinterInteface<Atendimento> {

    protected final MobilePrinter printer;
    /**
     * The error toasts cast this context to Activity to reach runOnUiThread, so it must be an
     * Activity.
     */
    protected final Context context;

    public SatCFePrinter(MobilePrinter printer, Context context) {
        this.printer = printer;
        this.context = context;
    }

    @Override
    public void imprimir(String address, Atendimento atendimento) {
        // On a failed connection the method returns before the try block, so closeConnect runs
        // only after a successful connect.
        final boolean connected = printer.connect(address);
        if (!connected) {
            ((Activity) context).runOnUiThread(() -> Toast.makeText(context, context.getString(R.string.nao_possivel_conectar_impressora), Toast.LENGTH_LONG).show());
            return;
        }

        // The receipt stub with the signature prints first, then company, items, totals, payments,
        // notes, customer and the SAT identification with its codes. An exception in any step
        // skips all later steps.
        try {
            imprimirRecibo(atendimento);
            imprimirDadosEmpresa(atendimento);
            imprimirItens(atendimento);
            imprimirTotalizacao(atendimento);
            // An empty payment list drops the whole section, its header row included.
            if (!atendimento.formasPagamento.isEmpty()) {
                imprimirFormasPagamento(atendimento);
            }
            imprimirObservacoes(atendimento);
            imprimirDadosCliente(atendimento);
            imprimirIdentificacaoSAT_CFe(atendimento);
            // Clears the style the last section left set, then feeds five blank lines.
            printer.reset();
            printer.feedLines(5);
        } catch (Exception e) {
            ((Activity) context).runOnUiThread(() -> Toast.makeText(context, context.getString(R.string.print_canceled) + ": " + e.getMessage(), Toast.LENGTH_LONG).show());
        } finally {
            // Runs on both the normal path and after a caught exception, so the printer is
            // disconnected either way.
            printer.closeConnect();
        }
    }

    private void imprimirDadosEmpresa(Atendimento atendimento) {
        // Cabeçalho
        printer.reset();
        printer.setAlignCenter();
        printer.setLineSpacing(1);
        printer.setBold();
        printer.sendString(atendimento.empresaNome);
        printer.quebrarLinha();
        printer.setNormal();
        // Unlike the digits-only checks, this uses the stored string's own length, separators
        // included: exactly 14 characters prints CPF and anything else prints CNPJ.
        printer.sendString((atendimento.empresaDocumento1.length() == 14 ? "CPF" : "CNPJ").concat(": "));
        printer.sendString(atendimento.empresaDocumento1);
        printer.quebrarLinha();
        // The complement and its " - " separator appear only when the complement is non-empty. The
        // whole address is sent with the 48-column width.
        printer.sendString(atendimento.empresaEndereco + ", " +
                atendimento.empresaEnderecoNumero+" - "+
                (StringUtils.isNotEmpty(atendimento.empresaEnderecoComplemento) ? atendimento.empresaEnderecoComplemento+" - " : "") +
                atendimento.empresaEnderecoBairro+" - "+
                atendimento.empresaEnderecoCep+" - "+
                atendimento.empresaEnderecoCidade+", "+
                atendimento.empresaEnderecoUF+".", 48);
        printer.quebrarLinha();
        printer.sendString("------------------------------------------------");
        printer.quebrarLinha();
        printer.sendString("Extrato No. "+atendimento.notaFiscal.numero);
        printer.quebrarLinha();
        printer.sendString("CUPOM FISCAL ELETRÔNICO - SAT");
        printer.quebrarLinha();
        printer.sendString("------------------------------------------------");
        printer.quebrarLinha();
    }

    private void imprimirItens(Atendimento atendimento) {
        printer.reset();
        printer.setLineSpacing(1);
        printer.setBold();
        printer.sendString("DETALHE DA VENDA:");
        printer.setNormal();
        printer.feedLines(1);

        for (AtendimentoItem i : atendimento.itens) {
            // Fractional units show two decimal places, while whole units round to an integer. For
            // example, 1.5 prints with two decimals as 1.50 with a fractional unit, or rounded
            // with the format's default rounding otherwise.
            final DecimalFormat formatter = new DecimalFormat(i.unidadeMedidaVendaFracionada ? "0.00" : "0");

            //  Código Item - Descrição Item
            printer.sendString(i.codigo + " - " + i.nome);
            printer.quebrarLinha();

            //  Quantidade Unidade x Preço Unitário ...  Preço Total
            final String schemaQuantidade = "  "+formatter.format(i.quantidade)+" "+i.unidadeMedidaVenda+" x "+FormatterUtils.formatarValor(i.preco);
            printer.sendString(schemaQuantidade);
            // Pads the total so the row reaches 48 columns. With a 20-character quantity text the
            // total is left-padded to 28. leftPad never truncates, so a longer text makes the row
            // exceed 48.
            printer.sendString(StringUtils.leftPad(FormatterUtils.formatarValor(i.total), 48 - schemaQuantidade.length()));

            //  Desconto  ...  Desconto aplicado
            if (i.desconto > 0) {
                printer.quebrarLinha();
                printer.sendString("  Desconto");
                // "  Desconto" is 10 characters, and padding to 38 fills the row to 48, with the
                // discount shown as negative.
                printer.sendString(StringUtils.leftPad("-" + FormatterUtils.formatarValor(i.desconto), 38));
            }

            printer.quebrarLinha();
        }
        printer.sendString("------------------------------------------------");
        printer.quebrarLinha();
    }

    private void imprimirTotalizacao(Atendimento atendimento) {
        printer.reset();
        printer.setLineSpacing(1);

        //  Quantidade total de itens  ...  Quantidade de itens vendidos
        printer.sendString("Qtde. total de itens");
        // Counts item entries in the list, not the sum of their quantities. The 20-character label
        // plus 28 padded columns makes 48.
        printer.sendString(StringUtils.leftPad(String.valueOf(atendimento.itens.size()), 28));

        //  Valor total R$  ...  Valor total dos itens da venda
        printer.quebrarLinha();
        printer.sendString("Valor total R$");
        // Items subtotal, padded so 14 + 34 = 48 columns. The amount due printed below is
        // valorTotal, a separate field.
        printer.sendString(StringUtils.leftPad(FormatterUtils.formatarValor(atendimento.valorItens), 34));

        //  Frete total R$  ...  Frete aplicado na venda, se houver
        if (atendimento.valorFrete > 0) {
            printer.quebrarLinha();
            printer.sendString("Frete total R$");
            printer.sendString(StringUtils.leftPad(FormatterUtils.formatarValor(atendimento.valorFrete), 34));
        }

        //  Valor a pagar R$  ...  Valor final da venda
        printer.quebrarLinha();
        printer.setBold();
        printer.sendString("Valor a pagar R$");
        printer.sendString(StringUtils.leftPad(FormatterUtils.formatarValor(atendimento.valorTotal), 32));
        printer.setNormal();

        printer.quebrarLinha();
        printer.sendString("------------------------------------------------");
        printer.quebrarLinha();
    }

    private void imprimirFormasPagamento(Atendimento atendimento) {
        printer.reset();
        printer.setLineSpacing(1);
        printer.setBold();
        printer.sendString("FORMA DE PAGAMENTO");
        // 18-character heading plus 30 padded columns gives the 48-column row.
        printer.sendString(StringUtils.leftPad("VALOR PAGO R$", 30));
        printer.feedLines(1);
        printer.setNormal();

        for (FormaPagamento f : atendimento.formasPagamento) {
            // Each installment gets its own row labelled with the payment method's name, so a
            // method with three installments prints three rows and one with none prints nothing.
            for (int i = 0; i < f.parcelas.size(); i++) {
                final Parcela parcela = f.parcelas.get(i);
                printer.sendString(f.nome);
                // The width is derived from the name length, so the name and amount together span
                // 48 columns.
                printer.sendString(StringUtils.leftPad(FormatterUtils.formatarValor(parcela.valor), 48 - f.nome.length()));
                printer.quebrarLinha();
            }
        }

        printer.sendString("------------------------------------------------");
        printer.quebrarLinha();
    }

    private void imprimirDadosCliente(Atendimento atendimento) {
        printer.setAlignCenter();
        printer.setBold();
        // A blank customer name prints only the anonymous-consumer line, with no document or
        // address.
        if (StringUtils.isBlank(atendimento.clienteNome)) {
            printer.sendString("CONSUMIDOR NÃO IDENTIFICADO");
        } else {
            printer.sendString("CONSUMIDOR ");
            printer.sendString((atendimento.clienteDocumento1.length() == 14 ? "CPF" : "CNPJ").concat(": "));
            printer.sendString(atendimento.clienteDocumento1);
            // Bold is cleared only in this branch, so the anonymous line's bold stays on until a
            // later call changes it.
            printer.setNormal();
            printer.quebrarLinha();
            printer.sendString(atendimento.clienteNome);
            // The address line appears only when the street field is non-empty, built with the
            // same optional-complement rule as the company address.
            if (StringUtils.isNotEmpty(atendimento.clienteEndereco)) {
                printer.quebrarLinha();
                printer.sendString(atendimento.clienteEndereco + ", " +
                        atendimento.clienteEnderecoNumero+" - "+
                        (StringUtils.isNotEmpty(atendimento.clienteEnderecoComplemento) ? atendimento.clienteEnderecoComplemento+" - " : "") +
                        atendimento.clienteEnderecoBairro+" - "+
                        atendimento.clienteEnderecoCep+" - "+
                        atendimento.clienteEnderecoCidade+", "+
                        atendimento.clienteEnderecoUF+".", 48);
            }
        }

        printer.quebrarLinha();
        printer.sendString("------------------------------------------------");
        printer.quebrarLinha();
    }

    private void imprimirIdentificacaoSAT_CFe(Atendimento atendimento) {
        printer.setBold();
        printer.sendString("SAT No. "+atendimento.notaFiscal.serie);
        printer.quebrarLinha();
        printer.sendString("Data de emissão: ");
        printer.setNormal();
        printer.sendString(atendimento.notaFiscal.dataHoraEmissao);
        printer.feedLines(1);
        // The access key is encoded as a barcode image first, and its digits are printed centred
        // on the line below.
        printer.sendBuffer(ImageUtils.decodeBitmap(BarcodeUtils.createNotaFiscalBarCodeImage(atendimento.notaFiscal.chaveAcesso)));
        printer.reset();
        printer.quebrarLinha();
        printer.setAlignCenter();
        printer.sendString(atendimento.notaFiscal.chaveAcesso);
        printer.quebrarLinha();
        printer.reset();

        // The QR code is sent after a reset, so it is not affected by the centring set for the key
        // text.
        imprimirQrCode(atendimento);

        printer.quebrarLinha();
        printer.setAlignCenter();
        printer.sendString("Consulte o QR Code pelo aplicativo");
        printer.quebrarLinha();
        printer.sendString("\"De olho na nota\", disponível na");
        printer.quebrarLinha();
        printer.sendString("AppStore (Apple) e PlayStore (Android)");
        printer.feedLines(1);
    }

    private void imprimirQrCode(Atendimento atendimento) {
        //  Envia o QR Code em faixas de altura fixa, com uma pausa entre cada envio
        final Bitmap imagemCompleta = criarQrCode(atendimento.notaFiscal.urlQrCode);
        // Strip height in pixel rows. With the 256-row image from criarQrCode this makes eight
        // strips, each sent as a separate buffer.
        final int heightCrop = 32;

        for (int y = 0; y < imagemCompleta.getHeight(); y += heightCrop) {
            // Each strip spans the full 576-pixel width and 32 rows starting at y.
            final Bitmap imagem = Bitmap.createBitmap(imagemCompleta, 0, y, imagemCompleta.getWidth(), heightCrop);
            printer.sendBuffer(ImageUtils.decodeBitmap(imagem));

            try {
                // A 40 ms pause after each strip. An interrupt is swallowed and the loop goes on
                // to the next strip.
                Thread.sleep(40);
            } catch (InterruptedException ignored) {
            }
        }
    }

    private Bitmap criarQrCode(String qrCodeContent) {
        try {
            // Requests a 256 by 256 matrix, which sets the QR image height used by imprimirQrCode.
            final BitMatrix bitMatrix = new MultiFormatWriter().encode(qrCodeContent, BarcodeFormat.QR_CODE, 256, 256);
            final int w = bitMatrix.getWidth();
            final int h = bitMatrix.getHeight();
            final int[] pixels = new int[w * h];

            for (int y = 0; y < h; y++) {
                final int offset = y * w;
                for (int x = 0; x < w; x++) {
                    // Each set module becomes a black pixel and each unset one a white pixel, in
                    // row-major order to match setPixels.
                    pixels[offset + x] = bitMatrix.get(x, y) ?  Color.BLACK : Color.WHITE;
                }
            }

            //  Gera imagem com o QR Code
            final Bitmap imagemOriginal = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            imagemOriginal.setPixels(pixels, 0, w, 0, 0, w, h);

            //  Ajusta o tamanho da linha para 576 de largura
            final Bitmap imagem = Bitmap.createBitmap(576, imagemOriginal.getHeight(), Bitmap.Config.ARGB_8888);

            final Canvas canvas = new Canvas(imagem);
            canvas.drawColor(Color.WHITE);
            // Horizontal offset is 576/2 minus half the QR width. For 256 pixels that is 288 - 128
            // = 160, so the code sits at x 160 to 416.
            canvas.drawBitmap(imagemOriginal, (576f/2)-(imagemOriginal.getWidth()/2f), 0, null);

            return imagem;
        } catch (Exception e) {
            // Encoding failures are rethrown unchecked, so imprimir's catch shows them as a
            // print-cancelled toast.
            throw new RuntimeException(e);
        }
    }

    private void imprimirRecibo(Atendimento atendimento) {
        printer.reset();
        printer.setLineSpacing(1);
        // The header text is sent with the 48-column width.
        printer.sendString(getCabecalhoRecibo(atendimento), 48);
        printer.quebrarLinha();

        // Without a signature image one extra blank line is fed in its place before the date and
        // signature line.
        if (atendimento.assinatura != null) {
            imprimirAssinatura(atendimento);
        } else {
            printer.feedLines(1);
        }

        printer.feedLines(1);
        // The date field takes characters 0 to 17 and the underscores for the signature take 21 to
        // 47 of the 48-column row.
        printer.sendString("____/____/________   __________________________");
        printer.reset();
        printer.quebrarLinha();
        printer.sendString("                      Identificação/Assinatura ");
        printer.feedLines(1);
        printer.setAlignCenter();
        printer.sendString("- - - - - - - - - - - - - - - - - - - - - - - -");
        printer.feedLines(1);
    }

    private String getCabecalhoRecibo(Atendimento atendimento) {
        // Without a customer name the recipient part is empty, so the sentence ends with a
        // trailing ". ".
        final String destinatario = !StringUtils.isBlank(atendimento.clienteNome) ? "Destinatário: "+atendimento.clienteNome : "";
        // CPF when the digits-only company document has exactly 11 digits, otherwise CNPJ.
        final String tipoEmpresa = Utils.somenteNumeros(atendimento.empresaDocumento1).length() == 11 ? "CPF" : "CNPJ";

        return "Recebemos de "+atendimento.empresaNome+
                ", "+tipoEmpresa+" "+atendimento.empresaDocumento1+
                ", os produtos constantes no cupom fiscal indicado abaixo."+
                " Emissão: "+atendimento.notaFiscal.dataHoraEmissao+
                ". Extrato número: "+atendimento.notaFiscal.numero+
                ". Valor total: R$"+FormatterUtils.formatarValor(atendimento.valorTotal)+
                ". "+destinatario;
    }

    private void imprimirAssinatura(Atendimento atendimento) {
        final Bitmap imagem = Bitmap.createBitmap(576, 96, Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(imagem);
        canvas.drawColor(Color.WHITE);

        // Cropping white borders first lets the visible strokes fill the 96-pixel band height.
        final Bitmap signCropped = ImageUtils.cropWhite(atendimento.assinatura);

        // Width-to-height ratio of the cropped signature, used to scale it to 96 rows without
        // distortion.
        final float ratio = (float) signCropped.getWidth() / signCropped.getHeight();
        int w = Math.round(96 * ratio);
        // Centres the scaled signature on x = 415. For a 300 by 100 crop, ratio 3 gives w = 288
        // and pos = 415 - 144 = 271, so it is drawn from x 271 to 559.
        int pos = 415 - (w / 2);

        // Scales the whole cropped bitmap into the destination rectangle on the 576 by 96 white
        // canvas.
        canvas.drawBitmap(signCropped, new Rect(0, 0, signCropped.getWidth(), signCropped.getHeight()), new Rect(pos, 0, pos + w, 96), null);
        printer.quebrarLinha();
        printer.sendBuffer(ImageUtils.decodeBitmap(imagem));
    }

    private void imprimirObservacoes(Atendimento atendimento) {
        printer.reset();
        printer.setLineSpacing(1);
        printer.reset();
        printer.setLineSpacing(1);
        printer.sendString("Informações do contribuinte:");
        printer.feedLines(1);

        // Complementary information is split on ";" and each non-empty piece gets its own line, so
        // "a;;b" prints two lines.
        if (!StringUtils.isEmpty(atendimento.notaFiscal.informacoesComplementares)) {
            for (String item : atendimento.notaFiscal.informacoesComplementares.split(";")) {
                if (!item.isEmpty()) {
                    printer.sendString(item);
                    printer.quebrarLinha();
                }
            }
        } else {
            // When there is no complementary information, the atendimento code and seller are
            // printed instead.
            printer.sendString("Número do atendimento: "+atendimento.codigo);
            printer.quebrarLinha();
            printer.sendString("Usuário: "+atendimento.vendedor);
            printer.setNormal();
            printer.quebrarLinha();
        }

        printer.sendString("------------------------------------------------");
        printer.quebrarLinha();
    }

}
