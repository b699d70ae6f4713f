/*
 * Prints an NFC-e consumer document on a MobilePrinter as a 48-column text layout mixed with
 * raster images 576 pixels wide. imprimir connects by MAC address and runs executarImpressao once
 * for the customer copy. When the note is in contingency, it runs it a second time for the
 * establishment copy, and it closes the connection in a finally block. executarImpressao calls the
 * section printers in a fixed top-to-bottom order, and each section sets its own printer state.
 * The shared viaDoCliente flag decides whether the receipt stub is printed and which copy label
 * appears. Text values are right-aligned by padding so that label plus value fills 48 columns.
 */
package com.soldanex.orders.printer.lib.atendimentos;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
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
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;

import java.text.DecimalFormat;

import org.apache.commons.lang3.StringUtils;

/**
 * The printer and context are fixed at construction, while viaDoCliente is mutable per-instance
 * state that imprimir sets before each copy.
 */
public class DanfCePrinter implements PrinterInteface<Atendimento> {
    protected final MobilePrinter printer;
    protected final Context context;
    /**
     * True while printing the customer copy and false for the establishment copy; it is read by
     * imprimirRecibo and imprimirDadosEmpresa.
     */
    private boolean viaDoCliente = true;
    public DanfCePrinter(MobilePrinter printer, Context context) {
        this.printer = printer;
        this.context = context;
    }

    @Override
    public void imprimir(String mac, Atendimento data) {
        // A failed connection returns before the try block, so nothing is sent and closeConnect is
        // not called. The context must be an Activity, because the toast is posted to its UI
        // thread.
        if (!printer.connect(mac)) {
            ((Activity)this.context).runOnUiThread(() -> Toast.makeText(this.context, this.context.getString(R.string.nao_possivel_conectar_impressora), Toast.LENGTH_LONG).show());
            return;
        }

        try {
            // Set again on every call because a previous contingency print leaves the flag false.
            viaDoCliente = true;

            executarImpressao(data);

            // Em contingência, imprime também a via do estabelecimento
            if (data.notaFiscal.contingencia) {
                // On the second pass with the flag false, imprimirRecibo skips the receipt stub
                // and the header prints "Via do estabelecimento".
                viaDoCliente = false;
                // An InterruptedException from this pause, like any exception from either pass,
                // ends printing and shows the cancel toast with the exception message.
                Thread.sleep(2000);
                executarImpressao(data);
            }
        } catch (Exception ex) {
            ((Activity)this.context).runOnUiThread(() -> Toast.makeText(context, context.getString(R.string.print_canceled) + ": " + ex.getMessage(), Toast.LENGTH_LONG).show());
        } finally {
            // Runs after success or failure once connected, so a failure midway still closes the
            // link.
            printer.closeConnect();
        }
    }

    /**
     * Sections go to paper in this order: receipt stub, company header, items, totals, payments,
     * access key, consumer, NFC-e identification with QR code, and extra information, followed by
     * a reset and five blank lines.
     */
    private void executarImpressao(Atendimento data) {
        imprimirRecibo(data);
        imprimirDadosEmpresa(data);
        imprimirItens(data);
        imprimirTotalizacao(data);

        // With no payment forms the whole section is left out, including its header and divider.
        if (!data.formasPagamento.isEmpty()) {
            imprimirFormasPagamento(data);
        }

        imprimirChaveAcesso(data);
        imprimirDadosCliente(data);
        imprimirIdentificacaoNFCe(data);
        imprimirObservacoes(data);

        printer.reset();
        printer.feedLines(5);
    }


    private void imprimirDadosEmpresa(Atendimento data) {
        printer.reset();
        printer.setAlignCenter();
        printer.setLineSpacing(1);
        printer.setBold();
        printer.sendString(data.empresaNome);
        printer.quebrarLinha();
        printer.setNormal();
        // The label depends on the raw string length: exactly 14 characters (for example
        // "123.456.789-01") prints CPF, and any other length prints CNPJ.
        printer.sendString((data.empresaDocumento1.length() == 14 ? "CPF" : "CNPJ").concat(": "));
        printer.sendString(data.empresaDocumento1);
        printer.quebrarLinha();
        // The complement and its trailing " - " appear only when the complement is non-empty; the
        // assembled address goes to sendString with a width of 48.
        printer.sendString(data.empresaEndereco +
                ", " + data.empresaEnderecoNumero + " - " +
                (StringUtils.isNotEmpty(data.empresaEnderecoComplemento) ? (data.empresaEnderecoComplemento + " - ") : "") +
                data.empresaEnderecoBairro + " - " +
                data.empresaEnderecoCep + " - " +
                data.empresaEnderecoCidade +  ", " +
                data.empresaEnderecoUF + ".",
                48);
        printer.quebrarLinha();
        printer.sendString("------------------------------------------------");
        printer.quebrarLinha();
        printer.sendString("DOCUMENTO AUXILIAR DA");
        printer.quebrarLinha();
        printer.sendString("NOTA FISCAL DE CONSUMIDOR ELETRÔNICA");
        printer.quebrarLinha();

        // The homologation notice is printed on both copies.
        if (data.notaFiscal.homologacao) {
            printer.sendString("EMITIDA EM AMBIENTE DE HOMOLOGAÇÃO");
            printer.quebrarLinha();
            printer.sendString("SEM VALOR FISCAL");
            printer.quebrarLinha();
        }

        if (data.notaFiscal.contingencia) {
            printer.sendString(viaDoCliente ? "Via do cliente" : "Via do estabelecimento");
            printer.quebrarLinha();
        }

        printer.sendString("------------------------------------------------");
        printer.quebrarLinha();
    }

    private void imprimirItens(Atendimento data)   {
        printer.reset();
        printer.setLineSpacing(1);
        printer.setBold();
        printer.sendString("DETALHE DA VENDA:");
        printer.setNormal();
        printer.feedLines(1);

        for (AtendimentoItem item : data.itens) {
            // Fractional units print two decimals, so 1.5 becomes "1.50". Other units print as an
            // integer using DecimalFormat's half-even rounding, so 2.5 becomes "2".
            DecimalFormat quantidadeDecimalFormat = new DecimalFormat(item.unidadeMedidaVendaFracionada ? "0.00" : "0");
            printer.sendString(item.codigo + " - " + item.nome);
            printer.quebrarLinha();
            final String line = "  " + quantidadeDecimalFormat.format(item.quantidade) + " " + item.unidadeMedidaVenda + " x " + FormatterUtils.formatarValor(item.preco);
            printer.sendString(line);
            // Right-aligns the item total so the line ends at column 48; for example, a
            // 30-character line gets the total padded to 18. If the line already has 48 or more
            // characters, leftPad returns the total unpadded and it follows directly.
            printer.sendString(StringUtils.leftPad(FormatterUtils.formatarValor(item.total), 48 - line.length()));
            if (item.desconto > 0) {
                printer.quebrarLinha();
                printer.sendString("  desconto");
                // "  desconto" is 10 characters long, so padding to 38 puts the negated discount
                // flush with column 48.
                printer.sendString(StringUtils.leftPad( "-" + FormatterUtils.formatarValor(item.desconto), 38 ));
            }
            printer.quebrarLinha();
        }
        printer.sendString("------------------------------------------------");
        printer.quebrarLinha();
    }

    private void imprimirTotalizacao(Atendimento data) {
        printer.reset();
        printer.setLineSpacing(1);
        printer.sendString("Qtde. total de itens");
        // Each pad width is 48 minus the label length: 20+28, 14+34 and 16+32 all give 48 columns.
        printer.sendString(StringUtils.leftPad(String.valueOf(data.itens.size()), 28 ));
        printer.quebrarLinha();
        printer.sendString("Valor total R$");
        printer.sendString(StringUtils.leftPad(FormatterUtils.formatarValor(data.valorItens), 34 ));
        if (data.valorFrete > 0) {
            printer.quebrarLinha();
            printer.sendString("Frete total R$");
            printer.sendString(StringUtils.leftPad(FormatterUtils.formatarValor(data.valorFrete), 34 ));
        }
        printer.quebrarLinha();
        printer.setBold();
        printer.sendString("Valor a pagar R$");
        printer.sendString(StringUtils.leftPad(FormatterUtils.formatarValor(data.valorTotal), 32 ));
        printer.setNormal();
        printer.quebrarLinha();
        printer.sendString("------------------------------------------------");
        printer.quebrarLinha();
    }

    private void imprimirFormasPagamento(Atendimento data) {
        printer.reset();
        printer.setLineSpacing(1);
        printer.setBold();
        printer.sendString("FORMA DE PAGAMENTO");
        // The 18-character header plus 30 padded characters fills the 48-column line.
        printer.sendString(StringUtils.leftPad("VALOR PAGO R$", 30));
        printer.feedLines(1);
        printer.setNormal();

        for(FormaPagamento forma : data.formasPagamento) {
            // Prints one line per installment, each repeating the payment form name; a form with
            // no installments prints nothing.
            for (int p = 0; p < forma.parcelas.size(); p++) {
                Parcela parcela = forma.parcelas.get(p);
                printer.sendString(forma.nome);
                printer.sendString(StringUtils.leftPad(FormatterUtils.formatarValor(parcela.valor), 48 - forma.nome.length()));
                printer.quebrarLinha();
            }
        }

        printer.sendString("------------------------------------------------");
        printer.quebrarLinha();
    }

    private void imprimirChaveAcesso(Atendimento data) {
        printer.setAlignCenter();
        printer.setBold();
        printer.sendString("Consulte pela chave de acesso em");
        printer.quebrarLinha();
        printer.setNormal();
        printer.sendString(data.notaFiscal.urlConsulta);
        printer.quebrarLinha();

        try {
            // Pauses one second before the access-key image; an interruption is ignored and
            // printing continues.
            Thread.sleep(1000);
        } catch (Exception ignored) {
        }

        Bitmap bm = Bitmap.createBitmap(576, 30, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bm);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFakeBoldText(true);
        paint.setTextSize(20.0F);
        paint.setTextAlign(Paint.Align.CENTER);
        // Chave de acesso somente com dígitos, agrupada de 4 em 4
        canvas.drawText(data.notaFiscal.chaveAcesso.replaceAll("[^\\d]", "").replaceAll("(\\d{4})", "$1 "), 576 / 2f, 30, paint);
        canvas.save();
        // The rendered strip goes to the printer as raw data through ImageUtils.decodeBitmap.
        printer.sendBuffer(ImageUtils.decodeBitmap(bm));
        printer.setNormal();
        printer.quebrarLinha();
        printer.sendString("------------------------------------------------");
        printer.quebrarLinha();
    }

    private void imprimirDadosCliente(Atendimento data) {
        printer.setAlignCenter();
        printer.setBold();
        // A blank name prints the anonymous-consumer line and skips the document and address, even
        // if they are filled in.
        if (StringUtils.isBlank(data.clienteNome)) {
            printer.sendString("CONSUMIDOR NÃO IDENTIFICADO");
        } else {
            printer.sendString("CONSUMIDOR ");
            // The same 14-character rule used for the company document decides between CPF and
            // CNPJ here.
            printer.sendString((data.clienteDocumento1.length() == 14 ? "CPF" : "CNPJ").concat(": "));
            printer.sendString(data.clienteDocumento1);
            printer.setNormal();
            printer.quebrarLinha();
            printer.sendString(data.clienteNome);

            // The address block is printed only when the street is non-empty; the other parts are
            // concatenated as they are.
            if (StringUtils.isNotEmpty(data.clienteEndereco)) {
                printer.quebrarLinha();
                printer.sendString(data.clienteEndereco +
                        ", " + data.clienteEnderecoNumero + " - " +
                        (StringUtils.isNotEmpty(data.clienteEnderecoComplemento) ? (data.clienteEnderecoComplemento + " - ") : "") +
                        data.clienteEnderecoBairro + " - " +
                        data.clienteEnderecoCep + " - " +
                        data.clienteEnderecoCidade +  ", " +
                        data.clienteEnderecoUF + ".",
                        48);
            }
        }

        printer.quebrarLinha();
        printer.sendString("------------------------------------------------");
        printer.quebrarLinha();
    }

    private void imprimirIdentificacaoNFCe(Atendimento data) {
        printer.setBold();
        printer.sendString("NFC-e numero " + data.notaFiscal.numero + "  Serie " + data.notaFiscal.serie);
        printer.quebrarLinha();
        printer.sendString("Data de emissão: ");
        printer.setNormal();
        printer.sendString(data.notaFiscal.dataHoraEmissao);
        printer.quebrarLinha();
        printer.setBold();
        printer.sendString("Protocolo de autorização: ");
        printer.setNormal();
        printer.sendString(data.notaFiscal.protocoloAutorizacao);
        printer.quebrarLinha();
        printer.setBold();
        printer.sendString("Data de autorização: ");
        printer.setNormal();
        printer.sendString(data.notaFiscal.dataHoraAutorizacao);
        printer.quebrarLinha();
        // The QR code sits between the authorization date and the dashed line that closes the
        // section.
        imprimirQrCode(data);
        printer.quebrarLinha();
        printer.sendString("- - - - - - - - - - - - - - - - - - - - - - - -");
        printer.feedLines(1);
    }

    private void imprimirQrCode(Atendimento data) {
        try {
            Thread.sleep(1000);
        } catch (Exception ignored) {
        }

        Bitmap qrCodeBitmap = criarQrCode(data.notaFiscal.urlQrCode);

        // Envia o QR code em faixas de 32 linhas
        for (int i = 0; i < qrCodeBitmap.getHeight(); i += 32) {
            Bitmap bufferPage  = Bitmap.createBitmap(qrCodeBitmap, 0, i, qrCodeBitmap.getWidth(), 32);
            printer.sendBuffer(ImageUtils.decodeBitmap(bufferPage));
            try {
                Thread.sleep(40);
            }
            catch (InterruptedException ignored) {
            }
        }
    }

    private Bitmap criarQrCode(String url) {
        try {
            MultiFormatWriter writer = new MultiFormatWriter();
            // The matrix is requested at 256x256, and each set module becomes a black pixel while
            // each clear one becomes white.
            BitMatrix bitAux = writer.encode(url, BarcodeFormat.QR_CODE, 256, 256);
            int w = bitAux.getWidth();
            int h = bitAux.getHeight();
            int[] pixels = new int[w * h];
            for (int y = 0; y < h; y++) {
                int yOffset = y * w;
                for (int x = 0; x < w; x++) {
                    pixels[yOffset + x] = bitAux.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, w, 0, 0, w, h);

            // Places the code horizontally centred on a white strip 576 pixels wide; a 256-wide
            // code starts at x = 288 - 128 = 160.
            Bitmap qrCodeBuffer = Bitmap.createBitmap(576, bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(qrCodeBuffer);
            canvas.drawColor(Color.WHITE);
            canvas.drawBitmap(bitmap, 288 - (bitmap.getWidth() / 2f), 0, null);

            return qrCodeBuffer;
        } catch(Exception e) {
            // Any encoding error is rethrown unchecked, and imprimir's catch turns it into the
            // cancel toast.
            throw new RuntimeException(e);
        }
    }

    private void imprimirRecibo(Atendimento data) {
        printer.reset();
        printer.setLineSpacing(1);

        // Only the customer copy gets the receipt text, signature area and date/signature line.
        // Both copies end this section with the dashed divider.
        if (viaDoCliente) {
            printer.sendString(getCabecalhoRecibo(data), 48);
            printer.quebrarLinha();

            // Without a captured signature, a single line feed takes its place.
            if (data.assinatura != null) {
                imprimirAssinatura(data);
            } else {
                printer.feedLines(1);
            }
            printer.feedLines(2);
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

    private String getCabecalhoRecibo(Atendimento data) {
        // The recipient part is added only when the client name is not blank; otherwise the
        // message ends after the total value.
        String dest = !StringUtils.isBlank(data.clienteNome) ? "Destinatário: " + data.clienteNome :  "";
        // Unlike the header, the label here is chosen from the digits only: 11 digits prints CPF
        // and any other count prints CNPJ, so "123.456.789-01" gives CPF.
        String documento = Utils.somenteNumeros(data.empresaDocumento1).length() == 11 ? "CPF" : "CNPJ";
        String mensagem = "Recebemos de " + data.empresaNome + ", " + documento + " " + data.empresaDocumento1 + ", os produtos constantes na nota fiscal de consumidor eletrônica indicada abaixo. "
                + "Emissão: " + data.notaFiscal.dataHoraEmissao + ". "
                + "NFC-e de número: " + data.notaFiscal.numero + ", série: " + data.notaFiscal.serie + ". "
                + "Valor total: R$" + FormatterUtils.formatarValor(data.valorTotal) + ". "
                + dest;

        return mensagem;
    }

    private void imprimirAssinatura(Atendimento data) {
        Bitmap buffer = Bitmap.createBitmap(576, 96, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(buffer);
        canvas.drawColor(Color.WHITE);
        Bitmap assinatura = ImageUtils.cropWhite(data.assinatura);
        // White margins are cropped first, then the signature is scaled to 96 pixels high keeping
        // its aspect ratio. A 300x150 crop becomes 192 wide and, centred on x=415, spans x=319 to
        // 511 on the right side of the strip.
        int width = Math.round(96 * (assinatura.getWidth() / ((float) assinatura.getHeight())));
        int x = 415 - (width / 2);
        canvas.drawBitmap(assinatura, new Rect(0, 0, assinatura.getWidth(), assinatura.getHeight()), new Rect(x, 0, x + width, 96), null);

        printer.quebrarLinha();
        printer.sendBuffer(ImageUtils.decodeBitmap(buffer));
    }

    private void imprimirObservacoes(Atendimento data) {
        printer.reset();
        printer.setLineSpacing(1);
        printer.sendString("Informações complementares:");
        printer.feedLines(1);
        // Each ';'-separated piece prints on its own line, and empty pieces from ";;" are skipped.
        // When there is no extra information, the attendance code and the seller are printed
        // instead.
        if (!StringUtils.isEmpty(data.notaFiscal.informacoesComplementares)) {
            for (String obs : data.notaFiscal.informacoesComplementares.split(";")) {
                if (!obs.isEmpty()) {
                    printer.sendString(obs);
                    printer.quebrarLinha();
                }
            }
        } else {
            printer.sendString("Número do atendimento: " + data.codigo);
            printer.quebrarLinha();
            printer.sendString("Usuário: " + data.vendedor);
            printer.setNormal();
        }
    }
}
