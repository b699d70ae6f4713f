/*
 * Base for PDF reports. gerar makes the "downloads" device directory, replaces any file with the
 * same name, opens a pdfjet PDF over it, lets the subclass draw through desenhar and flushes. It
 * returns the file, or null when the directory, the delete or the drawing fails. Subclasses
 * receive their data in preparar before gerar and build pages with criarNovaPagina, which adds the
 * footer. desenharHeader draws a title and a boxed company block and returns the y where content
 * can start.
 */
package com.soldanex.orders.componentes.pdf;

import android.content.Context;

import com.soldanex.orders.componentes.Utils;
import com.soldanex.orders.componentes.database.DatabaseHelper;
import com.soldanex.orders.shared.BNPessoa;
import com.pdfjet.A4;
import com.pdfjet.CoreFont;
import com.pdfjet.Font;
import com.pdfjet.Operation;
import com.pdfjet.PDF;
import com.pdfjet.Page;
import com.pdfjet.TextLine;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public abstract class RelatorioBasePDF<T> {

    private Context context;

    private String nomeArquivo;
    /**
     * Sets the header box: left edge 130-120=10 and width page width minus (130-110)=20, so on A4
     * (595pt wide) the box spans x=10 to 585.
     */
    final int colunasRelatorio = 130;

    public RelatorioBasePDF(Context context, String nomeArquivo) {
        this.context = context;
        this.nomeArquivo = nomeArquivo;
    }

    public File gerar() {
        File directory = new File(Utils.getDeviceDir(context, "downloads"));

        if (!directory.exists()) {
            if (!directory.mkdirs()) {
                return null;
            }
        }

        File file = new File(directory, nomeArquivo + ".pdf");

        // An earlier report with the same name is deleted first; if that delete fails, nothing is
        // written and null is returned.
        if (file.exists()) {
            if (!file.delete()) {
                return null;
            }
        }

        try {

            PDF pdf = new PDF(new FileOutputStream(file));

            // Any exception from desenhar, including the RuntimeException subclasses wrap around
            // their errors, ends in the catch below and makes gerar return null.
            desenhar(pdf);

            pdf.flush();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        return file;
    }

    protected float desenharHeader(PDF pdf, Page paginaAtual, String titulo) throws Exception {
        // Header without a period line: both dates null skip the "Período" text.
        return desenharHeader(pdf, paginaAtual, titulo, null, null);
    }

    protected float desenharHeader(PDF pdf, Page paginaAtual, String titulo, String dtInicio, String dtFim) throws Exception {
        // Company data is read from the database each time a header is drawn.
        BNPessoa empresa = DatabaseHelper.getInstance(context).getEmpresa();

        Font fontePadrao = new Font(pdf, CoreFont.HELVETICA);
        fontePadrao.setSize(9f);

        // Title is centered at y=15; the company name goes at y=35 on the left, with the first
        // document on the same line at x=397.
        float yAtual = 15f;
        TextLine text = new TextLine(fontePadrao, titulo);

        text.setPosition((paginaAtual.getWidth() / 2) - (text.getWidth() / 2), yAtual);
        text.drawOn(paginaAtual);

        yAtual += 20f;

        text.setText(empresa.getNOME());
        text.setFont(fontePadrao);
        text.setPosition(15f, yAtual);
        text.drawOn(paginaAtual);

        String rotulo1;
        String rotulo2;

        // Brazilian legal entities ("B" and "J") get CNPJ/IE labels, other Brazilian persons
        // CPF/RG, and any other nationality generic labels.
        if (empresa.getNACIONALIDADE().equals("B")) {
            if (empresa.getTIPO_PESSOA().equals("J")) {
                rotulo1 = "CNPJ";
                rotulo2 = "IE";
            } else {
                rotulo1 = "CPF";
                rotulo2 = "RG";
            }
        } else {
            rotulo1 = "Documento 1";
            rotulo2 = "Documento 2";
        }

        if (!empresa.getDOCUMENTO().isEmpty()) {
            text.setText(rotulo1 + ": " + empresa.getDOCUMENTO());
            text.setFont(fontePadrao);
            text.setPosition(397f, yAtual);
            text.drawOn(paginaAtual);
        }

        // Only the first address is used, as "street, number[ - complement] - district". The
        // complement is omitted when empty. y still advances one line when there is no address, so
        // the right-hand column keeps its rows.
        if (!empresa.getENDERECOS().isEmpty()) {
            String endereco = empresa.getENDERECOS().get(0).getENDERECO() + ", " + empresa.getENDERECOS().get(0).getNUMERO() +
                    (!empresa.getENDERECOS().get(0).getCOMPLEMENTO().isEmpty() ? " - " + empresa.getENDERECOS().get(0).getCOMPLEMENTO() : "") + " - " + empresa.getENDERECOS().get(0).getBAIRRO();

            text.setText(endereco);
            text.setFont(fontePadrao);
            yAtual += text.getHeight();
            text.setPosition(15f, yAtual);
            text.drawOn(paginaAtual);
        } else {
            yAtual += text.getHeight();
        }

        // The second document shares the street line at x=397.
        if (!empresa.getDOCUMENTO2().isEmpty()) {
            text.setText(rotulo2 + ": " + empresa.getDOCUMENTO2());
            text.setFont(fontePadrao);
            text.setPosition(397f, yAtual);
            text.drawOn(paginaAtual);
        }

        if (!empresa.getENDERECOS().isEmpty()) {
            // Second address line: postal code, city name and state code of the same first
            // address.
            String cidadeEndereco = "CEP " + empresa.getENDERECOS().get(0).getCEP() + " - " + empresa.getENDERECOS().get(0).getCIDADE().getNOME() + " - " + empresa.getENDERECOS().get(0).getESTADO().getSIGLA();

            text.setText(cidadeEndereco);
            text.setFont(fontePadrao);
            yAtual += text.getHeight();
            text.setPosition(15f, yAtual);
            text.drawOn(paginaAtual);
        }else{
            yAtual += text.getHeight();
        }

        if (!empresa.getEMAILS().isEmpty()) {
            text.setText("Email: " + empresa.getEMAILS().get(0).getEMAIL());
            text.setFont(fontePadrao);
            yAtual += text.getHeight();
            text.setPosition(15f, yAtual);
            text.drawOn(paginaAtual);
        }else{
            yAtual += text.getHeight();
        }

        // Only the first phone is shown, at x=397 on the same line as the email.
        if (!empresa.getTELEFONES().isEmpty()) {
            text.setText("Fone (" + empresa.getTELEFONES().get(0).getTelefoneFormatado());
            text.setFont(fontePadrao);
            text.setPosition(397f, yAtual);
            text.drawOn(paginaAtual);
        }

        // Rounded box from x=10, y=25, width page width-20, height yAtual+5-25, so it ends 5pt
        // below the last company line; corner radii are 5pt.
        paginaAtual.drawRectRoundCorners(
                colunasRelatorio - 120f,
                10f + 15f,
                paginaAtual.getWidth() - (colunasRelatorio - 110f),
                yAtual + 5f - (10f + 15f),
                5f,
                5f,
                Operation.STROKE);

        // The period line is drawn only when both dates are given, centered 25pt below the last
        // company line. The returned y then also skips its height plus 5pt.
        if (dtInicio != null && dtFim != null) {
            text.setText("Período de " + dtInicio + " a " + dtFim);
            text.setFont(fontePadrao);
            text.setPosition((paginaAtual.getWidth() / 2) - (text.getWidth() / 2), yAtual + 25f);
            text.drawOn(paginaAtual);

            yAtual += 25f + (5f + text.getHeight());

        } else {
            yAtual += 25f;
        }

        return yAtual;
    }

    /**
     * Each page gets its footer at creation, so callers pass the page number up front.
     */
    protected Page criarNovaPagina(PDF pdf, int pagina) throws Exception {
        Page novaPagina = new Page(pdf, A4.PORTRAIT);
        desenharFooter(pdf, novaPagina, pagina);
        return novaPagina;
    }

    /**
     * Footer: a rule 25pt above the bottom edge. 15pt above the bottom sit the generation time on
     * the left, a fixed credit line centered, and the page number on the right. The time is
     * formatted with SimpleDateFormat in the device's default locale and time zone.
     */
    protected void desenharFooter(PDF pdf, Page paginaAtual, int numeroPagina) throws Exception {
        paginaAtual.setPenWidth(1f);
        paginaAtual.setPenColor(0f, 0f, 0f);
        paginaAtual.drawLine(10f, paginaAtual.getHeight() - 25f, paginaAtual.getWidth() - 10f, paginaAtual.getHeight() - 25f);

        Font fontePagina = new Font(pdf, CoreFont.HELVETICA_BOLD);
        fontePagina.setSize(7f);

        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm");
        TextLine text = new TextLine(fontePagina, "Em: " + sdf.format(new Date()));
        text.setFont(fontePagina);
        text.setPosition(10f, paginaAtual.getHeight() - 15f);
        text.drawOn(paginaAtual);

        text.setText("Relatório gerado pelo VendasExternas - www.relatorio-app.example");
        text.setFont(fontePagina);
        text.setPosition((paginaAtual.getWidth() / 2) - (text.getWidth() / 2), paginaAtual.getHeight() - 15f);
        text.drawOn(paginaAtual);

        text.setText("Página: " + String.valueOf(numeroPagina));
        text.setFont(fontePagina);
        text.setPosition(paginaAtual.getWidth() - text.getWidth() - 10f, paginaAtual.getHeight() - 15f);
        text.drawOn(paginaAtual);
    }

    /**
     * Receives the open PDF; because no checked exception is declared, subclasses must wrap their
     * pdfjet errors.
     */
    protected abstract void desenhar(PDF pdf);

    /**
     * Stores the report data; must be called before gerar so desenhar has something to draw.
     */
    public abstract void preparar(T dados);
}
