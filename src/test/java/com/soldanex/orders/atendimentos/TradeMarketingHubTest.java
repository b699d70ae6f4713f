/*
 * With the licence function Atendimentos|TradeMarketing turned on, checks two things. A required
 * questionnaire left unanswered blocks finishing an order. An order synced with its answers shows
 * them through the summary screen and its questionnaire detail screen. Both tests seed server rows
 * and sync them before the hub opens.
 */
package com.soldanex.orders.atendimentos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.soldanex.orders.R;
import com.soldanex.orders.produtos.ProdutosActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** Trade marketing (licence function Atendimentos|TradeMarketing): required questionnaires and the answers an order carries. */
public class TradeMarketingHubTest extends HubTeste {

	/** A required questionnaire synced for the client and not answered in the order: finishing it is refused, nothing saved or sent. */
	@Test
	public void questionarioObrigatorioNaoRespondidoNaoGrava() throws Exception {
		// The lambda adds the function to the licence before login, so the hub starts with trade
		// marketing turned on.
		Intent intent = entrarAteHub(l -> l.funcoes.add("Atendimentos|TradeMarketing"));
		// CADASTRO 500 ties the required questionnaire to client 500, the client the hub picks
		// from the route.
		noServidor("questionarios", "CODIGO", "60", "DESCRICAO", "Exposição na gôndola", "OBRIGATORIO", "S", "CADASTRO", "500");
		cadastrosDeVenda();
		AtendimentoCadastroActivity hub = hubComClienteDaRota(intent);

		// The order has a product and a Dinheiro payment but no questionnaire answers, so
		// finishing it should be refused.
		concluir(hub, pedidoDeCafes(hub, 1, "Dinheiro"));

		// Any dialog would satisfy a visibility check, so the wait also matches the refusal
		// message for required questionnaires.
		esperar(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
				&& hub.getString(R.string.questionarios_obrigatorios).equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		// Nothing may be saved locally, and nothing sent to the server, once finishing is refused.
		assertEquals(0, android.database.DatabaseUtils.queryNumEntries(db().getDatabase(), "atendimentos"));
		assertTrue(backend.tabela(licenca, "atendimentos").isEmpty());
	}

	/** An order that came down with its answered questionnaire: the order's summary lists it, and tapping it shows each question with its answer. */
	@Test
	public void resumoMostraRespostasDoQuestionario() throws Exception {
		Intent intent = entrarAteHub(l -> l.funcoes.add("Atendimentos|TradeMarketing"));
		// This questionnaire has no CADASTRO, unlike the one in the first test.
		noServidor("questionarios", "CODIGO", "60", "DESCRICAO", "Exposição na gôndola", "OBRIGATORIO", "S");
		noServidor("questionarios_itens", "CODIGO", "61", "QUESTIONARIO", "60", "DESCRICAO", "Quantas frentes tem o café?", "TIPO_DADOS", "1");
		// The questionnaire and its item answer both point at order "pedido-q" by its code.
		noServidor("atendimentos_questionarios", "CODIGO", "70", "ATENDIMENTO", "pedido-q", "QUESTIONARIO", "60");
		noServidor("atendimentos_questionarios_itens", "CODIGO", "71", "ATENDIMENTO", "pedido-q", "QUESTIONARIO_ITEM", "61", "DADOS_COLETADOS", "Quatro frentes");
		baixar();
		pedido("pedido-q", "Mercado Bom Preço", "1", "4");
		AtendimentoCadastroActivity hub = abrir(AtendimentoCadastroActivity.class, intent);
		// The hub fills its list asynchronously, so the test waits for the single order row.
		esperar(() -> lista(hub).getAdapter().getItemCount() == 1);

		escolher(abrirMenu(lista(hub), 0), hub.getString(R.string.resumo_e_assinatura));
		AtendimentoResumoActivity resumo = abrir(AtendimentoResumoActivity.class, proxima(hub, AtendimentoResumoActivity.class));
		ListView questionarios = resumo.findViewById(R.id.resumo_questionarios);
		assertEquals(1, questionarios.getCount());
		// The first row is built straight from the adapter rather than read from the laid-out
		// list.
		View linha = questionarios.getAdapter().getView(0, null, questionarios);
		TextView questionario = linha.findViewById(R.id.atendimento_questao);
		assertEquals("Exposição na gôndola", questionario.getText().toString());
		// Tapping the questionnaire's name opens the screen with its answers.
		questionario.performClick();

		AtendimentoResumoTrademarketingActivity respostas = abrir(AtendimentoResumoTrademarketingActivity.class, proxima(resumo, AtendimentoResumoTrademarketingActivity.class));
		assertEquals("Exposição na gôndola", ((TextView) respostas.findViewById(R.id.questionario_descricao)).getText().toString());
		ListView itens = respostas.findViewById(R.id.questionario_itens);
		// The adapter may be set after the screen opens, so the wait checks for null before
		// counting rows.
		esperar(() -> itens.getAdapter() != null && itens.getAdapter().getCount() == 1);
		View questao = itens.getAdapter().getView(0, null, itens);
		assertEquals("Quantas frentes tem o café?", ((TextView) questao.findViewById(R.id.atendimento_questao_item)).getText().toString());
		assertEquals("Quatro frentes", ((TextView) questao.findViewById(R.id.atendimento_resposta_item)).getText().toString());
	}
}
