package com.soldanex.orders.componentes.pdf;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.soldanex.orders.BackendTeste;
import com.soldanex.orders.R;
import com.soldanex.orders.atendimentos.ResumoVendasActivity;
import com.soldanex.orders.componentes.Utils;
import com.soldanex.orders.componentes.database.DatabaseHelper;
import com.soldanex.orders.configuracoes.Configuracoes;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.Inflater;

/** The PDFjet reports: the text their pages draw, read back by inflating the PDF's content streams. */
public class RelatoriosPDFTest extends BackendTeste {

	/** A seller of Distribuidora Sol logged in (the company, the unit's person, comes with the licence's data); the seller's vehicle placed by the panel. */
	private void empresa() throws Exception {
		String licenca = vendedorLogado("Distribuidora Sol");
		// The vehicle is a localizacoes row keyed by the seller's LOCALIZACAO, so the reports can
		// show its name.
		backend.colocar(licenca, "localizacoes", "CODIGO", Configuracoes.instance.getVendedor().getLOCALIZACAO(), "NOME", "Fiorino ABC-1234", "EXCLUIDO", "N");
	}

	/** Text drawn by the pages: the hex strings of the TJ operators of every Flate content stream (PDFjet's form). */
	static String texto(File pdf) throws Exception {
		// ISO-8859-1 maps each byte to one char, so string offsets equal byte offsets.
		byte[] bytes = Files.readAllBytes(pdf.toPath());
		String bruto = new String(bytes, StandardCharsets.ISO_8859_1);
		StringBuilder texto = new StringBuilder();
		// The stream data starts 10 characters after the match, which is the length of
		// ">>\nstream\n".
		for (int i = bruto.indexOf(">>\nstream\n"); i >= 0; i = bruto.indexOf(">>\nstream\n", i + 1)) {
			Inflater inflater = new Inflater();
			// The length runs up to "endstream", so a trailing line break may be fed as well. The
			// inflater stops at the end of the Flate data.
			inflater.setInput(bytes, i + 10, bruto.indexOf("endstream", i) - i - 10);
			ByteArrayOutputStream conteudo = new ByteArrayOutputStream();
			byte[] bloco = new byte[4096];
			while (!inflater.finished() && !inflater.needsInput()) conteudo.write(bloco, 0, inflater.inflate(bloco));
			// Only TJ arrays holding one hex string are read. Each pair of hex digits becomes one
			// char, so text comes out in the PDF's one-byte encoding.
			Matcher hex = Pattern.compile("\\[<([0-9A-F]*)>\\] TJ").matcher(conteudo.toString("ISO-8859-1"));
			while (hex.find()) {
				for (int c = 0; c < hex.group(1).length(); c += 2) texto.append((char) Integer.parseInt(hex.group(1).substring(c, c + 2), 16));
				// '|' closes each drawn string, which lets a test match a whole field such as
				// "Distribuidora Sol|".
				texto.append('|');
			}
		}
		return texto.toString();
	}

	@Test
	public void resumoDeVendas() throws Exception {
		empresa();
		pedidoDeCafe("1", "V");
		ResumoVendasActivity resumo = resumoDeMarco();
		shadowOf(resumo).clickMenuItem(R.id.action_compartilhar);
		esperar(() -> shadowOf(resumo).peekNextStartedActivity() != null);
		String texto = texto(new File(Utils.getDeviceDir(resumo, "downloads"), "resumoVendas.pdf"));
		assertTrue(texto, texto.contains("Resumo de vendas"));
		assertTrue(texto, texto.contains("Distribuidora Sol|")); // the licence's company in the header, with its IE
		assertTrue(texto, texto.contains("IE: 251.040.852"));
		// The text is matched only up to the accented letter.
		assertTrue(texto, texto.contains("Nota promiss"));
		assertTrue(texto, texto.contains("Fiorino ABC-1234"));
	}

	/** The vehicle's stock as the sales summary loads it: the seller's vehicle and its products placed by the panel and brought down. */
	@Test
	public void estoqueDoVeiculo() throws Exception {
		empresa();
		String veiculo = Configuracoes.instance.getVendedor().getLOCALIZACAO();
		// Unit U1 takes no fractions, yet the stock prints with two decimals: 12 shows as "12,00".
		backend.colocar(licenca, "unidades_medida", "CODIGO", "U1", "SIGLA", "UN", "QUANTIDADE_FRACIONADA", "N");
		backend.colocar(licenca, "produtos", "CODIGO", "P1", "NOME", "Café Torrado 500g", "UNIDADE_MEDIDA_VENDA", "U1", "GRADE", "0", "EXCLUIDO", "N");
		// There are 12 units at the seller's vehicle, with grade "0" as on the product.
		backend.colocar(licenca, "produtos_estoques", "CODIGO", "E1", "PRODUTO", "P1", "GRADE", "0", "LOCALIZACAO", veiculo, "QUANTIDADE_ATUAL", "12");
		// The panel's rows are brought down to the device before the report reads them.
		baixar();
		DatabaseHelper db = DatabaseHelper.getInstance(activity);
		EstoqueVeiculoPDF relatorio = new EstoqueVeiculoPDF(activity, "estoqueVeiculo");
		EstoqueVeiculoPDF.DadosEstoqueVeiculo dados = new EstoqueVeiculoPDF.DadosEstoqueVeiculo();
		dados.vendedor = Configuracoes.instance.getVendedor().getNOME();
		dados.veiculo = db.getDadosLocalizacao(veiculo).getNOME();
		dados.produtos.addAll(db.getVeiculoProdutos());
		relatorio.preparar(dados);
		// gerar returns the PDF file, which texto reads back.
		String texto = texto(relatorio.gerar());
		assertTrue(texto, texto.contains("Fiorino ABC-1234"));
		// The product name is matched only up to the accented letter.
		assertTrue(texto, texto.contains("Caf"));
		assertTrue(texto, texto.contains("12,00"));
	}
}
