package com.soldanex.orders.atendimentos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.widget.EditText;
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


/** A card charge that is declined, or refused because the SumUp merchant is logged out, leaves the order unpaid. */
public class CartaoRecusadoHubTest extends HubTeste {

	/**
	 * With a card number, it types the card first expired and then in date. With null, no card is
	 * typed and the reader answers on its own.
	 */
	private void cobrar(AtendimentoCadastroActivity hub, ListView menu, String cartao) throws Exception {
		escolher(menu, hub.getString(R.string.cobrar_usando_cartao_credito));
		CardReaderPaymentActivity leitor = tela(hub, CardReaderPaymentActivity.class);
		if (cartao != null) {
			cobrarCartao(leitor, cartao, -1, "4021"); // expired: the SDK's validator refuses it
			assertEquals("Cartão expirado", ((EditText) leitor.findViewById(com.fenvevo.merchant.reader.R.id.expire_month_field)).getError().toString());
			assertFalse(leitor.isFinishing());
			cobrarCartao(leitor, cartao, 2, "4021"); // in date: the acquirer declines the brand
		}
		devolver(hub, leitor);
		// The brand toast is expected only when a card was typed.
		assertTrue(cartao == null || ShadowToast.showedToast("Bandeira não aceita"));
		// Either way the hub shows its transaction-error toast, and the order stays in situation
		// 2, as it was saved.
		assertEquals(hub.getString(R.string.erro_transacao_sumup), ShadowToast.getTextOfLatestToast());
		assertEquals("2", atual("pedido-r").getSITUACAO());
	}

	@Test
	public void cartaoRecusadoOuSemLoginNaoPaga() throws Exception {
		Intent intent = entrarAteHub();
		AtendimentoCadastroActivity hub = hubComPedidoNoCartao(intent, "pedido-r");
		IdentityModel sumup = ReaderModuleCoreState.Instance().get(IdentityModel.class);

		cobrar(hub, abrirMenu(lista(hub), 0), "3714 496353 98431"); // American Express

		// Logging out before the menu opens sends the second attempt through the login path.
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
