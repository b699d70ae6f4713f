package com.soldanex.orders.produtos;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.soldanex.orders.BackendTeste;
import com.soldanex.orders.R;
import com.soldanex.orders.atendimentos.BNAtendimento;
import com.soldanex.orders.componentes.database.DatabaseHelper;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;

public class ProdutosMixClienteFiltroActivityTest extends BackendTeste {

	/**
	 * RecyclerView creates its children only during layout, so the list is measured and laid out
	 * at 1080x1920 first. The index i is a child index, which matches the adapter position only
	 * while every row fits on screen.
	 */
	private static String nome(RecyclerView lista, int i) {
		lista.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
		lista.layout(0, 0, 1080, 1920);
		return ((TextView) lista.getChildAt(i).findViewById(R.id.nome)).getText().toString();
	}

	/** The catalogue's mix filter shows only what the order's client bought in the chosen period, least sold first. */
	@Test
	public void catalogoMostraSoOMixFiltradoDoCliente() throws Exception {
		String licenca = vendedorLogado("Distribuidora Mix");
		String[] nomes = {"Arroz", "Feijão", "Farinha", "Sal"};
		for (int i = 0; i < nomes.length; i++)
			backend.colocar(licenca, "produtos", "CODIGO", String.valueOf(i + 1), "NOME", nomes[i], "GRADE", "0", "EXCLUIDO", "N");
		// the clients' past orders, as the sync brings them
		String[][] pedidos = {{"a1", "2026-03-05 10:00:00", "5"}, {"a2", "2026-01-10 10:00:00", "5"}, {"a3", "2026-03-06 10:00:00", "6"}};
		// Client 5 has a1 (2026-03-05) and a2 (2026-01-10), and client 6 has a3. With the start
		// date 01/03/2026, only a1 counts for client 5.
		for (String[] p : pedidos)
			backend.colocar(licenca, "atendimentos", "CODIGO", p[0], "DATA", p[1], "CLIENTE", p[2], "SITUACAO", "2", "EXCLUIDO", "N");
		// Order a1 holds Arroz (product 1, quantity 5) and Feijão (product 2, quantity 1). Order
		// a2 holds Farinha (quantity 9), which drops out by date. Order a3 holds Sal, which
		// belongs to another client. So the filtered mix is Arroz and Feijão.
		String[][] itens = {{"i1", "a1", "1", "5"}, {"i2", "a1", "2", "1"}, {"i3", "a2", "3", "9"}, {"i4", "a3", "4", "2"}};
		for (String[] i : itens)
			backend.colocar(licenca, "atendimentos_itens", "CODIGO", i[0], "ATENDIMENTO", i[1], "PRODUTO", i[2], "QUANTIDADE", i[3], "EXCLUIDO", "N");
		// Brings the seeded rows down to the device database; the catalogue reads only what is
		// there after this.
		baixar();

		BNAtendimento atendimento = new BNAtendimento();
		atendimento.setCLIENTE("5");
		// The catalogue takes its order from this sticky event, which ties the mix to client 5.
		EventBus.getDefault().postSticky(atendimento);
		ProdutosActivity produtos = abrir(ProdutosActivity.class, new Intent());
		RecyclerView lista = produtos.findViewById(R.id.produtos_lista);
		// Before any filter, all four products are listed.
		esperar(() -> lista.getAdapter().getItemCount() == 4);

		shadowOf(produtos).clickMenuItem(R.id.action_mix_filtro);
		// The intent the catalogue started is kept. It both opens the filter and serves as the
		// request in receiveResult, so the request matches.
		Intent pedido = proxima(produtos, ProdutosMixClienteFiltroActivity.class);
		ProdutosMixClienteFiltroActivity filtro = abrir(ProdutosMixClienteFiltroActivity.class, pedido);
		((TextView) filtro.findViewById(R.id.mix_data_inicial)).setText("01/03/2026");
		((Spinner) filtro.findViewById(R.id.mix_ordenacao)).setSelection(1);
		shadowOf(filtro).clickMenuItem(R.id.mix_aplicar_filtro_action);
		// Passes the filter's result code and data back to the catalogue as the result of that
		// request.
		shadowOf(produtos).receiveResult(pedido, shadowOf(filtro).getResultCode(), shadowOf(filtro).getResultIntent());

		esperar(() -> lista.getAdapter().getItemCount() == 2);
		// Feijão (quantity 1) comes before Arroz (quantity 5), which is the least-sold-first order
		// chosen at index 1.
		assertEquals("Feijão", nome(lista, 0));
		assertEquals("Arroz", nome(lista, 1));

		EditText pesquisa = produtos.findViewById(R.id.produtos_pesquisa);
		pesquisa.setText("arr"); // the search box works inside the mix
		esperar(() -> lista.getAdapter().getItemCount() == 1);
		assertEquals("Arroz", nome(lista, 0));
		pesquisa.setText("");
		esperar(() -> lista.getAdapter().getItemCount() == 2);
		shadowOf(produtos).clickMenuItem(R.id.action_mix_filtro);
		pedido = proxima(produtos, ProdutosMixClienteFiltroActivity.class);
		filtro = abrir(ProdutosMixClienteFiltroActivity.class, pedido);
		// Removing the filter and then applying returns a result that clears the mix.
		shadowOf(filtro).clickMenuItem(R.id.mix_remover_filtro_action);
		shadowOf(filtro).clickMenuItem(R.id.mix_aplicar_filtro_action);
		shadowOf(produtos).receiveResult(pedido, shadowOf(filtro).getResultCode(), shadowOf(filtro).getResultIntent());
		esperar(() -> lista.getAdapter().getItemCount() == 4); // the whole catalogue again
	}
}
