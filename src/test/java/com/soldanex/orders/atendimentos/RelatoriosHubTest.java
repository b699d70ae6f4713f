/*
 * Runs three reports from the hub's options menu: the chosen client's open receivables, the sales
 * summary for a filtered period, and the competitor price survey. Each test seeds server rows with
 * noServidor before the hub opens, clicks a menu item, and follows each started screen with tela
 * or proxima. The receita and venda helpers build those rows. textoDoPdf lets the summary test
 * search the shared PDF for drawn text. The survey test then saves an order and syncs it, and
 * checks what reached the server.
 */
package com.soldanex.orders.atendimentos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.soldanex.orders.R;
import com.soldanex.orders.configuracoes.Configuracoes;
import com.soldanex.orders.interfaces.GenericCallback;
import com.soldanex.orders.produtos.ProdutosActivity;
import com.soldanex.orders.trademarketing.PesquisaPrecoConcorrenciaActivity;
import com.soldanex.orders.trademarketing.ProdutosPesquisaPrecoListAdapter;

import org.greenrobot.eventbus.EventBus;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.math.BigDecimal;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/** From the hub's menu: open receivables, sales summary for a period, competitor price survey. */
public class RelatoriosHubTest extends HubTeste {

	/**
	 * Builds one receivable as installment 1 paid with method 20, with VALOR_PAGO and
	 * VALOR_LIQUIDADO both set to liquidado. Its ATENDIMENTO is "70" plus the code, so receivable
	 * 2 shows as order 702.
	 */
	private void receita(String codigo, String cliente, String valor, String liquidado, String vencimento) {
		noServidor("financeiro_receitas", "CODIGO", codigo, "ATENDIMENTO", "70" + codigo, "PARCELA", "1", "CLIENTE", cliente, "MEIO_PAGAMENTO", "20",
				"VALOR", valor, "VALOR_PAGO", liquidado, "VALOR_LIQUIDADO", liquidado, "DATA_VENCIMENTO", vencimento, "EXCLUIDO", "N", "STATUS", "0");
	}

	/** Open receivables of the chosen client: only what is still open, with its total; ticking one takes it off the open total. */
	@Test
	public void parcelasEmAbertoDoCliente() throws Exception {
		Intent intent = entrarAteHub();
		// Open amounts are 100.00 − 0 = 100.00 here and 50.00 − 20.00 = 30.00 on the next row.
		// Receivable 3 is fully paid and 4 belongs to client 501, so two rows and a total of
		// 130,00 are expected.
		receita("1", "500", "100.00", "0", "2026-12-20");
		receita("2", "500", "50.00", "20.00", "2026-12-15");
		receita("3", "500", "30.00", "30.00", "2026-12-10"); // paid
		receita("4", "501", "80.00", "0", "2026-12-10"); // another client
		cadastrosDeVenda();
		AtendimentoCadastroActivity hub = hubComClienteDaRota(intent);

		shadowOf(hub).clickMenuItem(R.id.action_parcelas_em_aberto);
		ParcelasEmAbertoActivity parcelas = tela(hub, ParcelasEmAbertoActivity.class);
		ViewGroup painel = (ViewGroup) parcelas.findViewById(R.id.parcelas_lista).getParent();
		// The total label is reached as the sibling right after parcelas_em_aberto_nula, because
		// looking it up by id could hit a list row instead.
		TextView emAberto = (TextView) painel.getChildAt(painel.indexOfChild(parcelas.findViewById(R.id.parcelas_em_aberto_nula)) + 1); // the rows have the same id
		RecyclerView lista = parcelas.findViewById(R.id.parcelas_lista);
		esperar(() -> lista.getAdapter().getItemCount() == 2);
		assertEquals("130,00", emAberto.getText().toString());
		// Scrolling lays out both positions, so findViewHolderForAdapterPosition returns holders
		// for rows 0 and 1.
		rolarAte(lista, 1);
		// The test expects the row due on the 15th (order 702, 30,00) before the one due on the
		// 20th (100,00).
		View primeira = lista.findViewHolderForAdapterPosition(0).itemView;
		assertTrue(((TextView) primeira.findViewById(R.id.atendimento)).getText().toString().endsWith("702"));
		assertTrue(((TextView) primeira.findViewById(R.id.valor_em_aberto)).getText().toString().endsWith("30,00"));
		assertTrue(((TextView) lista.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.valor_em_aberto)).getText().toString().endsWith("100,00"));

		// Ticking the 30,00 row takes it off the open total: 130,00 − 30,00 = 100,00.
		primeira.findViewById(R.id.wrapper).performClick();
		assertEquals("100,00", emAberto.getText().toString());
	}

	/**
	 * meioValor holds method/value pairs, so it must have even length. Each pair becomes one
	 * payment row coded codigo-i, with i = 0, 2, 4… The order's TOTAL is their sum; for 802 that
	 * is 20.00 + 50.00 = 70.00.
	 */
	private void venda(String codigo, String data, String situacao, String... meioValor) {
		BigDecimal total = BigDecimal.ZERO;
		for (int i = 0; i < meioValor.length; i += 2) {
			total = total.add(new BigDecimal(meioValor[i + 1]));
			noServidor("atendimentos_pagamentos", "CODIGO", codigo + "-" + i, "ATENDIMENTO", codigo, "MEIO_PAGAMENTO", meioValor[i], "VALOR", meioValor[i + 1], "EXCLUIDO", "N", "STATUS", "0");
		}
		noServidor("atendimentos", "CODIGO", codigo, "DATA", data, "VENDEDOR", Configuracoes.instance.getVendedor().getCODIGO(), "TIPO_ATENDIMENTO", "1",
				"SITUACAO", situacao, "TOTAL", total.toString(), "EXCLUIDO", "N", "STATUS", "0");
	}

	/** Sales summary for a period chosen in the filter screen: totals per payment method of the period's orders, shared as a PDF. */
	@Test
	public void resumoDeVendasDoPeriodo() throws Exception {
		Intent intent = entrarAteHub();
		// Both payment methods must exist locally for the summary to name its rows.
		noServidor("meios_pagamento", "CODIGO", "20", "NOME", "Dinheiro", "TIPO", "D", "EXCLUIDO", "N");
		noServidor("meios_pagamento", "CODIGO", "21", "NOME", "Boleto", "TIPO", "B", "EXCLUIDO", "N");
		noServidor("pessoas", "CODIGO", Configuracoes.instance.getVendedor().getUNIDADE(), "NOME", "Distribuidora Hub", "EXCLUIDO", "N", "STATUS", "0"); // the company, for the PDF header
		// 801 and 802 are inside the period, so the expected totals are Dinheiro 30.00 + 20.00 =
		// 50.00 and Boleto 50.00, which gives two rows and 100,00 overall. 803 is left out for its
		// date and 804 for its SITUACAO 3.
		venda("801", "2024-03-02 09:00:00", "2", "20", "30.00");
		venda("802", "2024-03-05 18:30:00", "2", "20", "20.00", "21", "50.00");
		venda("803", "2024-02-27 10:00:00", "2", "20", "99.00"); // before the period
		venda("804", "2024-03-03 10:00:00", "3", "20", "7.00"); // cancelled
		baixar(); // the seller and the vehicle come with the licence's data
		AtendimentoCadastroActivity hub = abrir(AtendimentoCadastroActivity.class, intent);

		shadowOf(hub).clickMenuItem(R.id.action_resumo_vendas);
		AtendimentosFiltroActivity filtro = tela(hub, AtendimentosFiltroActivity.class);
		escolherData(filtro, R.id.atendimentos_data_inicial, 2024, 2, 1);
		escolherData(filtro, R.id.atendimentos_data_final, 2024, 2, 5);
		android.widget.Spinner tipo = filtro.findViewById(R.id.classification);
		// The index comes from the spinner's expected order of types, and the next line confirms
		// that the selection landed on "Pedido".
		tipo.setSelection(java.util.Arrays.asList("Orçamento", "Pedido").indexOf("Pedido")); // types by name
		assertEquals("Pedido", tipo.getSelectedItem().toString());
		shadowOf(filtro).clickMenuItem(R.id.atendimento_aplicar_filtro_action);
		// Hands the filter's result back to the hub, which then starts ResumoVendasActivity with
		// the chosen period.
		devolver(hub, filtro);
		ResumoVendasActivity resumo = abrir(ResumoVendasActivity.class, proxima(hub, ResumoVendasActivity.class));
		// The content view becomes visible only after the figures load, so the checks below wait
		// for it.
		esperar(() -> resumo.findViewById(R.id.resumo_vendas_conteudo).getVisibility() == View.VISIBLE);

		android.widget.ListView pagamentos = resumo.findViewById(R.id.resumo_vendas_pagamentos);
		assertEquals(2, pagamentos.getAdapter().getCount());
		assertTrue(((TextView) resumo.findViewById(R.id.resumo_vendas_total_pagamentos)).getText().toString().endsWith("100,00"));
		assertTrue(((TextView) resumo.findViewById(R.id.resumo_vendas_total)).getText().toString().endsWith("100,00"));

		shadowOf(resumo).clickMenuItem(R.id.action_compartilhar);
		// Sharing writes the PDF before starting the chooser, so the test waits until some
		// activity has been started.
		esperar(() -> shadowOf(resumo).peekNextStartedActivity() != null);
		// The started intent is a chooser that wraps the actual send intent in EXTRA_INTENT.
		Intent envio = shadowOf(resumo).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("application/pdf", envio.getType());
		assertEquals("resumoVendas.pdf", envio.<android.net.Uri>getParcelableExtra(Intent.EXTRA_STREAM).getLastPathSegment());
		byte[] pdf = java.nio.file.Files.readAllBytes(new java.io.File(com.soldanex.orders.componentes.Utils.getDeviceDir(resumo, "downloads"), "resumoVendas.pdf").toPath());
		assertEquals("%PDF", new String(pdf, 0, 4));
		// Checking only the last seven bytes allows for a line break after the end marker.
		assertTrue(new String(pdf, pdf.length - 7, 7).contains("%%EOF")); // drawn to the end
		String texto = textoDoPdf(pdf);
		// Each name is searched as its ISO-8859-1 bytes in uppercase hex inside angle brackets;
		// "Ve" becomes "<5665". Both names start with a letter, so BigInteger drops no leading
		// zero byte.
		for (String linha : new String[]{"Vendedor Teste", "Ve\u00edculo Vendedor Teste"}) // the seller and the vehicle, synced with the licence (text drawn in hex)
			assertTrue(linha, texto.contains(String.format("<%X>", new java.math.BigInteger(1, linha.getBytes(java.nio.charset.StandardCharsets.ISO_8859_1)))));
	}

	/** The text of the PDF's content streams (deflated when compressed). */
	private static String textoDoPdf(byte[] pdf) {
		// ISO-8859-1 maps each byte to exactly one char, so string offsets from the matcher are
		// also valid byte offsets into pdf.
		String bruto = new String(pdf, java.nio.charset.StandardCharsets.ISO_8859_1);
		StringBuilder texto = new StringBuilder();
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("stream\r?\n").matcher(bruto);
		// Each match marks where a stream's data begins, and data runs up to the next "endstream".
		// The loop ends when no further match has an "endstream" after it.
		while (m.find() && bruto.indexOf("endstream", m.end()) > 0) {
			// The bytes are first tried as a deflate (zlib) stream.
			try (java.io.InputStream in = new java.util.zip.InflaterInputStream(new java.io.ByteArrayInputStream(pdf, m.end(), bruto.indexOf("endstream", m.end()) - m.end()))) {
				texto.append(new String(in.readAllBytes(), java.nio.charset.StandardCharsets.ISO_8859_1));
			} catch (java.io.IOException naoComprimido) {
				texto.append(bruto, m.end(), bruto.indexOf("endstream", m.end()));
			}
		}
		return texto.toString();
	}

	/** Competitor prices typed for the chosen client go with the client's next order: saved with it and uploaded by the sync. */
	@Test
	public void pesquisaPrecoConcorrencia() throws Exception {
		// The test extends no licence functions, unlike the trade marketing tests.
		Intent intent = entrarAteHub();
		cadastrosDeVenda();
		AtendimentoCadastroActivity hub = hubComClienteDaRota(intent);

		shadowOf(hub).clickMenuItem(R.id.action_pesquisa_preco);
		PesquisaPrecoConcorrenciaActivity pesquisa = tela(hub, PesquisaPrecoConcorrenciaActivity.class);
		RecyclerView produtos = pesquisa.findViewById(R.id.produtos_lista);
		// Two products are listed, and the price goes into the one at position 1.
		esperar(() -> produtos.getAdapter().getItemCount() == 2); // by name: Açúcar, Café Torrado
		rolarAte(produtos, 1);
		((ProdutosPesquisaPrecoListAdapter.ViewHolder) produtos.findViewHolderForAdapterPosition(1)).mPreco.setText("6.90");
		// Saving keeps the survey for the client until the next order, after which the screen is
		// closed back to the hub.
		shadowOf(pesquisa).clickMenuItem(R.id.action_save);
		devolver(hub, pesquisa);

		// A new sale order is started through two dialogs, and the order being built is read back
		// from the sticky EventBus event.
		hub.findViewById(R.id.novo_atendimento).performClick();
		clicarDialogo("Pedido");
		clicarDialogo("Venda");
		proxima(hub, ProdutosActivity.class);
		BNAtendimento pedido = EventBus.getDefault().getStickyEvent(BNAtendimento.class);
		db().salvarAtendimento(pedido); // as the hub saves it after the summary
		AtomicReference<String> envio = new AtomicReference<>();
		// The sync reports through a callback on another thread, so the result is kept in an
		// AtomicReference and waited for. "0" is the result the test expects for a successful
		// upload.
		db().syncToServer(new GenericCallback<String>() {
			@Override
			public void run(String resultado) {
				envio.set(resultado);
			}
		});
		esperar(() -> envio.get() != null);
		assertEquals("0", envio.get());

		List<JsonObject> noServidor = backend.tabela(licenca, "atendimentos_pesquisa_concorrencia");
		assertEquals(1, noServidor.size());
		assertEquals("10", noServidor.get(0).get("PRODUTO").getAsString());
		// compareTo ignores scale, so "6.9" and "6.90" from the server both count as equal.
		assertEquals(0, new BigDecimal("6.90").compareTo(new BigDecimal(noServidor.get(0).get("PRECO").getAsString())));
		// The uploaded row must point at the code the local database gives the saved order.
		assertEquals(db().getCodigoAtendimento(pedido.getCODIGO()), noServidor.get(0).get("ATENDIMENTO").getAsString());
		assertEquals(1, atual(pedido.getCODIGO()).getPESQUISA_PRODUTOS_CONCORRENCIA().size());
	}
}
