package com.soldanex.orders.componentes.pdf;

import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.google.gson.Gson;
import com.soldanex.orders.componentes.database.DatabaseHelper;
import com.soldanex.orders.configuracoes.BNVendedor;
import com.soldanex.orders.configuracoes.Configuracoes;
import com.soldanex.orders.shared.BNProduto;
import com.soldanex.orders.shared.BNResumoVenda;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.Inflater;

/** The PDFjet reports: the text their pages draw, read back by inflating the PDF's content streams. */
@RunWith(RobolectricTestRunner.class)
public class RelatoriosPDFTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@Before
	public void empresa() {
		Configuracoes.instance.setVendedor(new Gson().fromJson("{CODIGO:'10',NOME:'Ana Souza',UNIDADE:'1'}", BNVendedor.class));
		DatabaseHelper.getInstance(context).getDatabase().execSQL("INSERT INTO pessoas (CODIGO, NOME, DOCUMENTO, TIPO_PESSOA, NACIONALIDADE, STATUS) "
				+ "VALUES ('1', 'Distribuidora Sol Ltda', '12.345.678/0001-95', 'J', 'B', '0')");
	}

	@After
	public void fecharBanco() {
		DatabaseHelper.resetarInstancia();
	}

	/** Text drawn by the pages: the hex strings of the TJ operators of every Flate content stream (PDFjet's form). */
	static String texto(File pdf) throws Exception {
		byte[] bytes = Files.readAllBytes(pdf.toPath());
		String bruto = new String(bytes, StandardCharsets.ISO_8859_1);
		StringBuilder texto = new StringBuilder();
		for (int i = bruto.indexOf(">>\nstream\n"); i >= 0; i = bruto.indexOf(">>\nstream\n", i + 1)) {
			Inflater inflater = new Inflater();
			inflater.setInput(bytes, i + 10, bruto.indexOf("endstream", i) - i - 10);
			ByteArrayOutputStream conteudo = new ByteArrayOutputStream();
			byte[] bloco = new byte[4096];
			while (!inflater.finished() && !inflater.needsInput()) conteudo.write(bloco, 0, inflater.inflate(bloco));
			Matcher hex = Pattern.compile("\\[<([0-9A-F]*)>\\] TJ").matcher(conteudo.toString("ISO-8859-1"));
			while (hex.find()) {
				for (int c = 0; c < hex.group(1).length(); c += 2) texto.append((char) Integer.parseInt(hex.group(1).substring(c, c + 2), 16));
				texto.append('|');
			}
		}
		return texto.toString();
	}

	@Test
	public void resumoDeVendas() throws Exception {
		ResumoVendasPDF relatorio = new ResumoVendasPDF(context, "resumoVendas");
		relatorio.preparar(new Gson().fromJson("{periodoInicial:'2025-03-01',periodoFinal:'2025-03-10',vendedor:'Ana Souza',vendas:{total:'150.00',"
				+ "pagamentos:[{MEIO_PAGAMENTO_EXIBICAO:'Dinheiro',VALOR:'150.00'}]}}", BNResumoVenda.class));
		String texto = texto(relatorio.gerar());
		assertTrue(texto, texto.contains("Resumo de vendas"));
		assertTrue(texto, texto.contains("Distribuidora Sol Ltda"));
		assertTrue(texto, texto.contains("Dinheiro"));
	}

	@Test
	public void estoqueDoVeiculo() throws Exception {
		EstoqueVeiculoPDF relatorio = new EstoqueVeiculoPDF(context, "estoqueVeiculo");
		EstoqueVeiculoPDF.DadosEstoqueVeiculo dados = new EstoqueVeiculoPDF.DadosEstoqueVeiculo();
		dados.vendedor = "Ana Souza";
		dados.veiculo = "Fiorino ABC-1234";
		dados.produtos.add(new Gson().fromJson("{NOME:'Café Torrado 500g',ESTOQUE:{QUANTIDADE_ATUAL:'12'},DADOS_UNIDADE_MEDIDA_VENDA:{QUANTIDADE_FRACIONADA:'N'}}", BNProduto.class));
		relatorio.preparar(dados);
		String texto = texto(relatorio.gerar());
		assertTrue(texto, texto.contains("Fiorino ABC-1234"));
		assertTrue(texto, texto.contains("Caf"));
		assertTrue(texto, texto.contains("12,00"));
	}
}
