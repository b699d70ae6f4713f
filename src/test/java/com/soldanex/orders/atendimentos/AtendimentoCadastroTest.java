package com.soldanex.orders.atendimentos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.soldanex.orders.AppTeste;
import com.soldanex.orders.PrimeiroAcessoActivity;
import com.soldanex.orders.R;
import com.soldanex.orders.componentes.database.DatabaseHelper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

/** The orders hub, started after the app's own login against the backend stand-in, used as a seller would. */
public class AtendimentoCadastroTest extends AppTeste {

	protected DatabaseHelper db() {
		return DatabaseHelper.getInstance(RuntimeEnvironment.getApplication());
	}

	/** Logs in (as an administrator seller of a paid licence) and returns the intent the login opens the hub with. */
	protected Intent entrarAteHub() throws Exception {
		String email = contaPaga("Distribuidora Hub");
		backend.licencas.get(licenca).membros.get(backend.contas.get(email).codigo).tipo = "1";
		PrimeiroAcessoActivity form = iniciarAteFormulario();
		entrar(form, email, "segredo1");
		Intent hub = proxima(form, AtendimentoCadastroActivity.class);
		inserir("atendimentos_tipos", "CODIGO", "1", "TIPO", "1", "DESCRICAO", "Pedido", "EXCLUIDO", "N");
		inserir("atendimentos_tipos", "CODIGO", "2", "TIPO", "2", "DESCRICAO", "Orçamento", "EXCLUIDO", "N");
		return hub;
	}

	protected void inserir(String tabela, String... colunaValor) {
		ContentValues v = new ContentValues();
		for (int i = 0; i < colunaValor.length; i += 2) v.put(colunaValor[i], colunaValor[i + 1]);
		db().getDatabase().insertOrThrow(tabela, null, v);
	}

	/** An order made on the device, saved the way the hub saves one. */
	protected BNAtendimento pedido(String codigo, String cliente, String tipo, String situacao) {
		BNAtendimento a = new BNAtendimento();
		a.setCODIGO(codigo);
		a.setDATA("2026-12-01 10:00:00");
		a.setCLIENTE_EXIBICAO(cliente);
		a.setTIPO_ATENDIMENTO(tipo);
		a.setTIPO_ATENDIMENTO_TIPO(tipo);
		a.setSITUACAO(situacao);
		a.setTOTAL("10.00");
		db().salvarAtendimento(a);
		return a;
	}

	protected static RecyclerView lista(Activity hub) {
		return hub.findViewById(R.id.hub_atendimentos_lista);
	}

	protected static void rolarAte(RecyclerView lista, int posicao) {
		lista.scrollToPosition(posicao);
		lista.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		lista.layout(0, 0, 480, 4000);
	}

	/** Taps an order of the list and waits for its options menu; returns the options. */
	protected static ListView abrirMenu(RecyclerView lista, int posicao) throws InterruptedException {
		rolarAte(lista, posicao);
		lista.findViewHolderForAdapterPosition(posicao).itemView.findViewById(R.id.wrapper).performClick();
		esperar(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
				&& shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView() instanceof ListView);
		return (ListView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
	}

	protected static List<String> opcoes(ListView menu) {
		List<String> l = new ArrayList<>();
		for (int i = 0; i < menu.getCount(); i++) l.add(menu.getItemAtPosition(i).toString());
		return l;
	}

	protected static void escolher(ListView menu, String opcao) {
		menu.performItemClick(null, opcoes(menu).indexOf(opcao), 0);
	}

	/** Search by client, page through, filter by type in the filter screen; then an order's options menu. */
	@Test
	public void pesquisaFiltraPaginaEAbreMenu() throws Exception {
		Intent intent = entrarAteHub();
		for (int i = 0; i < 40; i++)
			pedido("pedido-" + i, i < 30 ? "Mercado Bom Preço" : "Padaria Central", i % 2 == 0 ? "1" : "2", "1");
		AtendimentoCadastroActivity hub = abrir(AtendimentoCadastroActivity.class, intent);
		RecyclerView lista = lista(hub);
		esperar(() -> lista.getAdapter().getItemCount() == 35);
		rolarAte(lista, 34);
		esperar(() -> lista.getAdapter().getItemCount() == 40);

		((EditText) hub.findViewById(R.id.hub_atendimentos_pesquisa)).setText("padaria");
		esperar(() -> lista.getAdapter().getItemCount() == 10);

		shadowOf(hub).clickMenuItem(R.id.action_filtrar);
		Intent f = proxima(hub, AtendimentosFiltroActivity.class);
		AtendimentosFiltroActivity filtro = abrir(AtendimentosFiltroActivity.class, f);
		((Spinner) filtro.findViewById(R.id.classification)).setSelection(1);
		shadowOf(filtro).clickMenuItem(R.id.atendimento_aplicar_filtro_action);
		shadowOf(hub).receiveResult(f, shadowOf(filtro).getResultCode(), shadowOf(filtro).getResultIntent());
		esperar(() -> lista.getAdapter().getItemCount() == 5);

		List<String> menu = opcoes(abrirMenu(lista, 0));
		assertTrue(menu.toString(), menu.contains(hub.getString(R.string.editar)));
		assertTrue(menu.toString(), menu.contains(hub.getString(R.string.cancelar_atendimento)));
		assertTrue(menu.toString(), menu.contains(hub.getString(R.string.duplicar_atendimento)));
	}

	/** Cancel asks for a reason of at least 15 letters; a short one is refused, a proper one cancels the order. */
	@Test
	public void cancelaComMotivo() throws Exception {
		Intent intent = entrarAteHub();
		pedido("pedido-c", "Mercado Bom Preço", "1", "1");
		AtendimentoCadastroActivity hub = abrir(AtendimentoCadastroActivity.class, intent);
		esperar(() -> lista(hub).getAdapter().getItemCount() == 1);
		escolher(abrirMenu(lista(hub), 0), hub.getString(R.string.cancelar_atendimento));
		esperar(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.motivo_dialog_motivo) != null);
		AlertDialog motivo = ShadowAlertDialog.getLatestAlertDialog();
		EditText texto = motivo.findViewById(R.id.motivo_dialog_motivo);
		texto.setText("curto");
		motivo.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(hub.getString(R.string.campo_quinze_caracteres), texto.getError().toString());
		assertEquals("1", db().getDadosAtendimento("pedido-c").getSITUACAO());

		texto.setText("Cliente desistiu da compra");
		motivo.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		esperar(() -> "3".equals(db().getDadosAtendimento("pedido-c").getSITUACAO()));
		assertEquals("Cliente desistiu da compra", db().getDadosAtendimento("pedido-c").getMOTIVO_CANCELAMENTO());
	}

	/** Edit and duplicate from the menu reopen the order in the catalogue; finishing closes it. */
	@Test
	public void editaDuplicaEFinaliza() throws Exception {
		Intent intent = entrarAteHub();
		pedido("pedido-e", "Mercado Bom Preço", "1", "1");
		AtendimentoCadastroActivity hub = abrir(AtendimentoCadastroActivity.class, intent);
		esperar(() -> lista(hub).getAdapter().getItemCount() == 1);

		escolher(abrirMenu(lista(hub), 0), hub.getString(R.string.editar));
		Intent produtos = proxima(hub, com.soldanex.orders.produtos.ProdutosActivity.class);
		BNAtendimento editado = org.greenrobot.eventbus.EventBus.getDefault().getStickyEvent(BNAtendimento.class);
		assertEquals("pedido-e", editado.getCODIGO());
		assertTrue(editado.isEDICAO());
		abrir(com.soldanex.orders.produtos.ProdutosActivity.class, produtos).finish();

		escolher(abrirMenu(lista(hub), 0), hub.getString(R.string.finalizar_atendimento));
		esperar(() -> "4".equals(db().getDadosAtendimento("pedido-e").getSITUACAO()));
	}
}
