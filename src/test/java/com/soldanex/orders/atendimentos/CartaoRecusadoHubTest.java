package com.soldanex.orders.atendimentos;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.fenvevo.merchant.reader.ReaderModuleCoreState;
import com.fenvevo.merchant.reader.identitylib.models.IdentityModel;
import com.fenvevo.merchant.reader.identitylib.ui.activities.LoginActivity;
import com.fenvevo.merchant.reader.ui.activities.CardReaderPaymentActivity;
import com.soldanex.orders.R;
import com.soldanex.orders.componentes.database.SoldanexDatabaseHelper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

/** A card charge that is declined, or refused because the SumUp merchant is logged out, leaves the order unpaid. */
public class CartaoRecusadoHubTest extends HubTeste {

	private void cobrar(AtendimentoCadastroActivity hub, ListView menu, String botao) throws Exception {
		escolher(menu, hub.getString(R.string.cobrar_usando_cartao_credito));
		CardReaderPaymentActivity leitor = tela(hub, CardReaderPaymentActivity.class);
		if (botao != null) {
			ArrayList<View> botoes = new ArrayList<>();
			leitor.getWindow().getDecorView().findViewsWithText(botoes, botao, View.FIND_VIEWS_WITH_TEXT);
			botoes.get(0).performClick();
		}
		devolver(hub, leitor);
		assertEquals(hub.getString(R.string.erro_transacao_sumup), ShadowToast.getTextOfLatestToast());
		assertEquals("2", atual("pedido-r").getSITUACAO());
	}

	@Test
	public void cartaoRecusadoOuSemLoginNaoPaga() throws Exception {
		Intent intent = entrarAteHub();
		AtendimentoCadastroActivity hub = hubComPedidoNoCartao(intent, "pedido-r");
		IdentityModel sumup = ReaderModuleCoreState.Instance().get(IdentityModel.class);

		cobrar(hub, abrirMenu(lista(hub), 0), "Cartão recusado");

		sumup.logOut();
		esperar(() -> { // the hub lists its orders again after the charge
			rolarAte(lista(hub), 0);
			return lista(hub).findViewHolderForAdapterPosition(0) != null;
		});
		ListView menu = abrirMenu(lista(hub), 0); // the menu asks for the SumUp login first
		assertEquals(LoginActivity.class.getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
		cobrar(hub, menu, null); // the reader answers "not logged in"
	}
}
