/*
 * Draws a vehicle stock report for a user into a PDF, using the header, footer and file handling
 * of RelatorioBasePDF. preparar stores the data, and the base gerar then calls desenhar. desenhar
 * opens page 1, creates two 9pt Helvetica fonts and draws the company header and the user and
 * vehicle lines. It then draws a table header and one row per product with positive stock,
 * starting new pages as rows near the bottom. The fonts and data live in fields shared by the
 * drawing helpers, so preparar must run before gerar.
 */
package com.soldanex.orders.componentes.pdf;

import android.content.Context;

import br.com.soldanex.utils.BigDecimalEx;

import com.soldanex.orders.R;
import com.soldanex.orders.shared.BNProduto;
import com.pdfjet.CoreFont;
import com.pdfjet.Font;
import com.pdfjet.Line;
import com.pdfjet.PDF;
import com.pdfjet.Page;
import com.pdfjet.TextLine;

import java.util.ArrayList;

public class EstoqueVeiculoPDF extends RelatorioBasePDF<EstoqueVeiculoPDF.DadosEstoqueVeiculo> {

    private Context context;
    private Font fontePadrao;
    private Font fonteNegrito;
    private DadosEstoqueVeiculo dadosEstoqueVeiculo;

    public EstoqueVeiculoPDF(Context context, String nomeArquivo) {
        super(context, nomeArquivo);
        this.context = context;
    }

    @Override
    public void preparar(DadosEstoqueVeiculo dados) {
        dadosEstoqueVeiculo = dados;
    }

    @Override
    protected void desenhar(PDF pdf) {
        try {
            Page paginaAtual = criarNovaPagina(pdf, 1);

            fontePadrao = new Font(pdf, CoreFont.HELVETICA);
            fontePadrao.setSize(9f);

            fonteNegrito = new Font(pdf, CoreFont.HELVETICA_BOLD);
            fonteNegrito.setSize(9f);

            float yInicio = desenharHeader(pdf, paginaAtual, context.getString(R.string.estoque_veiculo));
            // Adds 5pt here and 5pt on the next line, leaving a 10pt gap below the vehicle line
            // before the table.
            yInicio = desenharDadosVendedorVeiculo(paginaAtual, yInicio) + 5f;
            yInicio += 5f;

            desenharConteudo(pdf, paginaAtual, yInicio);

        }catch (Exception e){
            // desenhar cannot throw checked exceptions, so failures are wrapped; the base gerar
            // catches them and returns null.
            throw new RuntimeException(e);
        }
    }

    private float desenharDadosVendedorVeiculo(Page paginaAtual, float y) throws Exception {
        float yAtual = y;

        TextLine usuario = new TextLine(fonteNegrito, "Usuário: ");
        TextLine usuarioNome = new TextLine(fontePadrao, dadosEstoqueVeiculo.vendedor);

        usuario.setPosition(15f, yAtual);
        usuario.drawOn(paginaAtual);

        // Labels start at x=15 and each value starts 3pt after the end of its bold label.
        usuarioNome.setPosition(usuario.getWidth() + 15f + 3f, yAtual);
        usuarioNome.drawOn(paginaAtual);

        yAtual += usuario.getHeight();

        TextLine veiculo = new TextLine(fonteNegrito, "Veículo: ");
        TextLine veiculoNome = new TextLine(fontePadrao, dadosEstoqueVeiculo.veiculo);

        veiculo.setPosition(15f, yAtual);
        veiculo.drawOn(paginaAtual);

        veiculoNome.setPosition(veiculo.getWidth() + 15f + 3f, yAtual);
        veiculoNome.drawOn(paginaAtual);

        return yAtual + veiculo.getHeight();
    }

    private void desenharConteudo(PDF pdf, Page paginaAtual, float y) throws Exception {
        // y1 is where the next row starts; y2 is the row cutoff, 60pt above the page bottom, clear
        // of the footer rule at height-25 (A4 portrait: 842-60=782).
        float y1 = desenharCabecalhoConteudo(paginaAtual, y), y2 = paginaAtual.getHeight() - 60f;
        int pagina = 1;

        for (BNProduto produto : dadosEstoqueVeiculo.produtos) {
            // Products with zero or negative current quantity are left out of the table.
            if (new BigDecimalEx(produto.getESTOQUE().getQUANTIDADE_ATUAL()).menorOuIgualA(0)) continue;

            float yAtualItem = desenharItemTabela(paginaAtual, y1, produto);

            // Continues only if one more row of the same height would still end above y2; e.g.
            // y1=700 and a row ending at 712 gives 724 < 782, so the next row goes here. Otherwise
            // the row just drawn stays on the old page and a new page starts with y1 at 30,
            // without the column headers.
            if ((yAtualItem - y1) + yAtualItem < y2) {
                y1 = yAtualItem;
                continue;
            }

            pagina++;
            paginaAtual = criarNovaPagina(pdf, pagina);

            y1 = 30f;
        }

        // Reserves 15pt plus 50pt below the last row; if that would pass y2, one more page is
        // added that carries only its footer.
        float yAssinatura = y1 + 15f;

        if ((yAssinatura + 50f) > y2) {
            criarNovaPagina(pdf, pagina + 1);
        }
    }

    private float desenharItemTabela(Page paginaAtual, float hTituloTabela, BNProduto produto) throws Exception {
        float yAtual = hTituloTabela;

        TextLine produtoNome = new TextLine(fontePadrao, produto.getNOME());

        produtoNome.setPosition(20f, yAtual);
        produtoNome.drawOn(paginaAtual);


        // Products whose sale unit is marked "S" use formatar() with no argument; all others use
        // formatar(2).
        String quantidade = produto.getDADOS_UNIDADE_MEDIDA_VENDA().getQUANTIDADE_FRACIONADA().equals("S")
                ? new BigDecimalEx(produto.getESTOQUE().getQUANTIDADE_ATUAL()).formatar()
                : new BigDecimalEx(produto.getESTOQUE().getQUANTIDADE_ATUAL()).formatar(2);

        TextLine quantidadeValor = new TextLine(fontePadrao, quantidade);
        // Right-aligns the quantity 20pt from the page edge, the same rule used for the "Estoque"
        // column title.
        quantidadeValor.setPosition(paginaAtual.getWidth() - quantidadeValor.getWidth() - 20f, yAtual);
        quantidadeValor.drawOn(paginaAtual);


        // Row height comes from the product name line only.
        return yAtual + produtoNome.getHeight();
    }

    private float desenharCabecalhoConteudo(Page paginaAtual, float y) throws Exception {
        float yAtual = y;

        TextLine estoqueAtual = new TextLine(fonteNegrito, "Estoque atual");
        estoqueAtual.setPosition(15f, yAtual);
        estoqueAtual.drawOn(paginaAtual);

        // The column titles sit one line height plus 3pt below the "Estoque atual" caption.
        yAtual += estoqueAtual.getHeight() + 3f;

        TextLine produto = new TextLine(fonteNegrito, "Produto");
        produto.setPosition(20f, yAtual);
        produto.drawOn(paginaAtual);

        TextLine quantidade = new TextLine(fonteNegrito, "Estoque");
        quantidade.setPosition(paginaAtual.getWidth() - quantidade.getWidth() - 20f, yAtual);
        quantidade.drawOn(paginaAtual);


        yAtual += 3f;

        // Separator line drawn 3pt below the column titles, from x=15 to 15pt short of the right
        // edge.
        Line hTitulo = new Line(15f, yAtual, paginaAtual.getWidth() - 15f, yAtual);
        hTitulo.drawOn(paginaAtual);

        return yAtual + produto.getHeight();
    }

    /**
     * Input handed to preparar; produtos starts empty, so without added products the table has
     * only its header.
     */
    public static class DadosEstoqueVeiculo {
        public String vendedor;
        public String veiculo;
        public ArrayList<BNProduto> produtos;

        public DadosEstoqueVeiculo() {
            produtos = new ArrayList<>();
        }
    }
}
