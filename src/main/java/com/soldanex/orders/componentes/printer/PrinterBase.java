/*
 * Template for text printers. Subclasses supply the device-specific output of lines, blank lines
 * and grouped lines, and the base builds shared layouts from them, such as the perforated
 * separator and the financial statement read from XML tags. Errors are reported through erro,
 * which getErro exposes. An empty erro means success.
 */
package com.soldanex.orders.componentes.printer;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Base das impressoras de texto de 32 colunas (MPT-II e Leopardo A8).
 */
public abstract class PrinterBase {

    public enum TipoImpressora {
        A8
    }

    protected final Context context;
    protected int colunas;
    protected String erro = "";

    protected PrinterBase(Context context) {
        this.context = context;
        // getNumeroColunas runs inside the base constructor, before subclass field initializers
        // run. Implementations must therefore return a value that does not depend on subclass
        // fields.
        this.colunas = getNumeroColunas();
    }

    protected abstract TipoImpressora getTipoImpressora();

    public abstract void setTipoImpressao(String tipoImpressao);

    public abstract boolean imprimir(Object impressora, PrinterXMLText printerXMLText, int copias);

    protected abstract boolean imprimirLinhaEmBranco(int numero);

    protected abstract boolean imprimirLinha(String linha, boolean centralizar);

    protected abstract void adicionaLinhaAoGrupo(List<String> itens, String linha);

    protected abstract void adicionaTotalAoGrupo(List<String> itens, String titulo, String valor);

    protected abstract void imprimirGrupo(List<String> itens);

    protected abstract int getNumeroColunas();

    public String getErro() {
        return erro;
    }

    protected boolean imprimirLinhaEmBranco() {
        return imprimirLinhaEmBranco(1);
    }

    protected boolean imprimirLinha(String linha) {
        return imprimirLinha(linha, false);
    }

    // Linha picotada separando a via do cliente da via da empresa
    protected boolean imprimirSerrilhado() {
        // The chain short-circuits, so if one blank-line step fails nothing more is printed. The
        // dashed line comes from completarTexto with an empty string, the column count and "- ",
        // and is centred.
        return imprimirLinhaEmBranco(2)
                && imprimirLinha(PrinterUtils.completarTexto("", colunas, "- "), true)
                && imprimirLinhaEmBranco(2);
    }

    // Títulos (parcelas) do cliente: <cabecalho><dataImpressao/></cabecalho><cliente><nome/></cliente><titulo><documento/><vencimento/><valor/></titulo>...<total/>
    protected boolean imprimirDemonstrativoFinanceiro(String xml) {
        // Cleared first so a message left over from an earlier call does not turn this run into a
        // failure. The result reflects only errors set during this call.
        erro = "";
        ArrayList<String> titulos = PrinterUtils.getTags(xml, "titulo");
        // With no titulo elements, nothing is printed and false is returned along with a message.
        if (titulos.isEmpty()) {
            erro = "O arquivo selecionado não possui dados válidos (faltando os títulos).";
            return false;
        }
        List<String> itens = new ArrayList<>();
        itens.add(PrinterUtils.centralizarTexto("DEMONSTRATIVO FINANCEIRO", colunas));
        itens.add("");
        itens.add("Data " + PrinterUtils.mySQLDateTimeToString(PrinterUtils.getTagValue(PrinterUtils.getTagValue(xml, "cabecalho"), "dataImpressao")));
        adicionaLinhaAoGrupo(itens, "Cliente " + PrinterUtils.getTagValue(PrinterUtils.getTagValue(xml, "cliente"), "nome"));
        // The same itens list carries the header, then the title lines, then the total.
        // imprimirGrupo flushes each of these in that order.
        imprimirGrupo(itens);
        for (String titulo : titulos) {
            adicionaLinhaAoGrupo(itens, PrinterUtils.getTagValue(titulo, "documento"));
            // Each titulo contributes its document line followed by a due-date and value total
            // line.
            adicionaTotalAoGrupo(itens, "Venc. " + PrinterUtils.getTagValue(titulo, "vencimento"), PrinterUtils.getTagValue(titulo, "valor"));
        }
        imprimirGrupo(itens);
        adicionaTotalAoGrupo(itens, "Total", PrinterUtils.getTagValue(xml, "total"));
        imprimirGrupo(itens);
        return erro.isEmpty();
    }
}
