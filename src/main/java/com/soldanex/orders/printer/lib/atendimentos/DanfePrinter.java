/*
 * Prints a simplified DANFE for an NF-e on the MobilePrinter by extending AtendimentoPrinter and
 * overriding its title, header, receipt text, extra-information and total-label methods. imprimir
 * connects by MAC address and prints the customer copy through super.executarImpressao. In
 * contingency, it prints the document again as the establishment copy, and it closes the
 * connection in a finally block. The viaDoCliente field declared here is read by this class's
 * overrides to drop the receipt text and to switch the copy label on the second pass.
 */
package com.soldanex.orders.printer.lib.atendimentos;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.soldanex.orders.R;
import com.soldanex.orders.componentes.Utils;
import com.soldanex.orders.printer.FormatterUtils;
import com.soldanex.orders.printer.lib.ImageUtils;
import com.soldanex.orders.printer.lib.MobilePrinter;
import com.soldanex.orders.printer.lib.atendimentos.shared.Atendimento;
import com.soldanex.orders.printer.lib.boletos.BarcodeUtils;
import com.amazonaws.util.StringUtils;

public class DanfePrinter extends AtendimentoPrinter {
    /**
     * Declared in this class and read by getCabecalhoRecibo and imprimirCabecalho here; imprimir
     * sets it before each pass.
     */
    private boolean viaDoCliente = true;
    public DanfePrinter(MobilePrinter printer, Context context) {
        super(printer, context);
    }

    @Override
    public void imprimir(String mac, Atendimento data) {
        // A failed connection returns before the try block, so closeConnect is not called. The
        // context must be an Activity for the toast to be posted to its UI thread.
        if (!printer.connect(mac)) {
            ((Activity)this.context).runOnUiThread(() -> Toast.makeText(this.context, this.context.getString(R.string.nao_possivel_conectar_impressora), Toast.LENGTH_LONG).show());
            return;
        }

        try {
            viaDoCliente = true;
            super.executarImpressao(data);

            // Em contingência, imprime também a via do estabelecimento
            if (data.notaFiscal.contingencia) {
                // Marks the second pass as the establishment copy and then pauses two seconds. An
                // interruption, or any exception while printing, shows the cancel toast.
                viaDoCliente = false;
                Thread.sleep(2000);
                super.executarImpressao(data);
            }

        } catch (Exception ex) {
            ((Activity)this.context).runOnUiThread(() -> Toast.makeText(context, context.getString(R.string.print_canceled) + ": " + ex.getMessage(), Toast.LENGTH_LONG).show());
        } finally {
            printer.closeConnect();
        }
    }

    @Override
    protected String getCabecalhoRecibo(Atendimento data) {
        // The establishment copy gets an empty receipt text.
        if (!viaDoCliente) {
            return "";
        }

        String dest = !StringUtils.isBlank(data.clienteNome) ? "Destinatário: " + data.clienteNome :  "";
        // Counts digits only: "123.456.789-01" has 11 and is labelled CPF, while a 14-digit CNPJ
        // is labelled CNPJ.
        String documento = Utils.somenteNumeros(data.empresaDocumento1).length() == 11 ? "CPF" : "CNPJ";
        String mensagem = "Recebemos de " + data.empresaNome + ", " + documento + " " + data.empresaDocumento1 + ", os produtos constantes na nota fiscal eletrônica indicada abaixo. "
                + "Emissão: " + data.notaFiscal.dataHoraEmissao + ". "
                + "NF-e de número: " + data.notaFiscal.numero + ", série: " + data.notaFiscal.serie + ". "
                + "Valor total: R$" + FormatterUtils.formatarValor(data.valorTotal) + ". "
                + dest;

        return mensagem;
    }

    @Override
    protected void imprimirCabecalho(Atendimento data) {
        printer.setBold();
        printer.setAlignCenter();
        printer.sendString(getTitulo(data));
        printer.setNormal();

        printer.quebrarLinha();
        printer.sendString("DOCUMENTO AUXILIAR DA NOTA FISCAL ELETRÔNICA");
        printer.quebrarLinha();

        if (data.notaFiscal.homologacao) {
            printer.sendString("EMITIDA EM AMBIENTE DE HOMOLOGAÇÃO");
            printer.quebrarLinha();
            printer.sendString("SEM VALOR FISCAL");
            printer.quebrarLinha();
        }

        // The copy label appears only in contingency, the only case in which two copies are
        // printed.
        if (data.notaFiscal.contingencia) {
            printer.sendString(viaDoCliente ? "Via do cliente" : "Via do estabelecimento");
            printer.quebrarLinha();
        }

        printer.sendString("------------------------------------------------");

        printer.reset();
        printer.quebrarLinha();
        printer.setLineSpacing(1);
        printer.sendString("OPERACAO:  1 - SAIDA");
        printer.quebrarLinha();
        printer.sendString("NUMERO/SERIE: " + data.notaFiscal.numero + " / " + data.notaFiscal.serie);
        printer.feedLines(1);

        // Renders the access key as a barcode image through BarcodeUtils and sends it as raw
        // bitmap data, then prints the key again as centred text below it.
        printer.sendBuffer(ImageUtils.decodeBitmap(
                BarcodeUtils.createNotaFiscalBarCodeImage(data.notaFiscal.chaveAcesso)
        ));

        printer.reset();
        printer.quebrarLinha();
        printer.setAlignCenter();
        printer.sendString(data.notaFiscal.chaveAcesso);
        printer.feedLines(1);
        printer.reset();
        printer.setLineSpacing(1);
        printer.sendString("PROTOCOLO DE AUTORIZAÇÃO DE USO");
        printer.quebrarLinha();
        printer.sendString(data.notaFiscal.protocoloAutorizacao);
        printer.feedLines(1);
        printer.sendString("NATUREZA DE OPERAÇÃO:");
        printer.quebrarLinha();
        printer.sendString(data.notaFiscal.naturezaDaOperacao, 48);
        printer.feedLines(1);
        printer.setBold();
        printer.sendString("EMISSÃO:");
        printer.setNormal();
        printer.sendString(data.notaFiscal.dataHoraEmissao + "  ");

        // The exit date is printed only when it is not blank, on the same line as the emission
        // date after two spaces.
        if (!StringUtils.isBlank(data.notaFiscal.dataHoraSaida)) {
            printer.setBold();
            printer.sendString("SAIDA:");
            printer.setNormal();
            printer.sendString(data.notaFiscal.dataHoraSaida);
        }

        printer.quebrarLinha();
        printer.sendString("------------------------------------------------");
        printer.quebrarLinha();
    }

    @Override
    protected String getTitulo(Atendimento data) {
        // For example, a contingency note gets the title "DANFE SIMPLIFICADO EM CONTINGENCIA".
        return "DANFE SIMPLIFICADO".concat(data.notaFiscal.contingencia ? " EM CONTINGENCIA" : "");
    }

    @Override
    protected void imprimirObservacoes(Atendimento data) {
        printer.sendString("------------------------------------------------");
        printer.quebrarLinha();
        printer.reset();
        printer.setLineSpacing(1);
        printer.sendString("Informações complementares:");
        printer.feedLines(1);
        // The imported StringUtils is the AWS SDK class, so the Apache Commons Lang version is
        // written out in full here. Each non-empty ';'-separated piece is wrapped at 48 columns,
        // which the NFC-e version does not do.
        if (!org.apache.commons.lang3.StringUtils.isEmpty(data.notaFiscal.informacoesComplementares)) {
            for (String obs : data.notaFiscal.informacoesComplementares.split(";")) {
                if (!obs.isEmpty()) {
                    printer.sendString(obs, 48);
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

    @Override
    protected String getDescricaoTotal() {
        return "Total da nota";
    }
}
