/*
 * Tests the catalogue of a new sale order opened from the hub for the route's client. In the first
 * test the coffee's price is edited in the item dialog, and the result is read from
 * AtendimentoCadastroActivity.produtosAlterados and from the order's items. In the second, a
 * product sold by size gets one unit of each size through the grade dialog, giving one item per
 * size at that size's price. Both tests read the order under construction from EventBus's sticky
 * BNAtendimento.
 */
package com.soldanex.orders.atendimentos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import br.com.soldanex.utils.BigDecimalEx;

import com.soldanex.orders.R;
import com.soldanex.orders.produtos.ProdutosActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** The catalogue of a new order started from the hub: the seller changes a product's price in the app's own item dialog. */
public class CatalogoHubTest extends HubTeste {

	/** The coffee (5,00) at 4,00 is 20% off, above the seller's 10% maximum: refused; at 6,00 it is kept in produtosAlterados and priced on the item. */
	@Test
	public void precoAlteradoNoCatalogo() throws Exception {
		// Default licence, no setting changed.
		android.content.Intent intent = entrarAteHub();
		cadastrosDeVenda();
		AtendimentoCadastroActivity hub = hubComClienteDaRota(intent);
		// A new order asks first for its type, then for its kind, each through a list dialog.
		hub.findViewById(R.id.novo_atendimento).performClick();
		clicarDialogo("Pedido");
		clicarDialogo("Venda");
		// The test keeps this reference and reads the items off it at the end.
		BNAtendimento pedido = EventBus.getDefault().getStickyEvent(BNAtendimento.class);
		ProdutosActivity produtos = tela(hub, ProdutosActivity.class);
		RecyclerView catalogo = produtos.findViewById(R.id.produtos_lista);
		// The two products of cadastrosDeVenda; the coffee is expected at position 1.
		esperar(() -> catalogo.getAdapter().getItemCount() == 2);
		// Laying the list out creates the view holder that is read next.
		rolarAte(catalogo, 1);
		View cafe = catalogo.findViewHolderForAdapterPosition(1).itemView;
		cafe.findViewById(R.id.quantity_display).performClick(); // opens the item dialog
		esperar(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		AlertDialog dialogo = ShadowAlertDialog.getLatestAlertDialog();
		EditText preco = dialogo.findViewById(R.id.preco_produto_atendimento);
		// The dialog starts with the price from produtos_precos.
		assertEquals("5.00", preco.getText().toString());
		((EditText) dialogo.findViewById(R.id.quantity)).setText("2");

		preco.setText("4.00");
		dialogo.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Refused: the field carries an error, the dialog stays open and nothing is recorded.
		assertNotNull(preco.getError());
		assertTrue(dialogo.isShowing());
		assertTrue(AtendimentoCadastroActivity.produtosAlterados.isEmpty());

		// 6.00, above the 5.00 price, is accepted.
		preco.setText("6.00");
		dialogo.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		esperar(() -> !dialogo.isShowing());
		assertEquals(1, AtendimentoCadastroActivity.produtosAlterados.size());
		// Product, new price and original price of the one changed product.
		assertEquals("10|6.00|5.00", AtendimentoCadastroActivity.produtosAlterados.get(0).getPRODUTO() + "|"
				+ AtendimentoCadastroActivity.produtosAlterados.get(0).getPRECO_VENDA() + "|" + AtendimentoCadastroActivity.produtosAlterados.get(0).getPRECO_ORIGINAL());
		assertEquals(1, pedido.getITENS().size());
		BNAtendimentoItem item = pedido.getITENS().get(0);
		assertEquals("10", item.getPRODUTO());
		// Two at 6.00 make 12. BigDecimalEx compares by value, so the scale of the stored strings
		// does not matter.
		assertTrue(new BigDecimalEx(item.getQUANTIDADE()).igualA(2) && new BigDecimalEx(item.getVALOR_UNITARIO()).igualA(6) && new BigDecimalEx(item.getVALOR_TOTAL()).igualA(12));
		// The catalogue row shows the item's quantity.
		assertEquals("2", ((TextView) cafe.findViewById(R.id.quantity_display)).getText().toString());
	}

	/** A T-shirt sold by size (GRADE '1', one row per size in produtos_grades, prices and stock per size): one of each size chosen in the grade list: one item per size at its own price. */
	@Test
	public void variantesEscolhidasNaGrade() throws Exception {
		android.content.Intent intent = entrarAteHub();
		// GRADE '1' makes the catalogue open a size list for this product instead of adding it
		// directly.
		noServidor("produtos", "CODIGO", "50", "NOME", "Camiseta", "GRADE", "1", "EXCLUIDO", "N");
		String local = com.soldanex.orders.configuracoes.Configuracoes.instance.getVendedor().getLOCALIZACAO();
		// Each row holds the size's grade code, its label and its price.
		String[][] tamanhos = {{"51", "P", "20.00"}, {"52", "M", "22.00"}};
		for (String[] t : tamanhos) {
			noServidor("produtos_grades", "CODIGO", t[0], "PRODUTO", "50", "GRADE1_EXIBICAO", t[1], "ATRIBUTO1_EXIBICAO", "Tamanho", "PRECO_VENDA", t[2], "EXCLUIDO", "N");
			// Codes are built by appending a digit to the grade code. For size 51 this gives 511
			// for the price, 512 for stock at location 0 and 513 for the seller's stock, which
			// keeps the rows distinct.
			noServidor("produtos_precos", "CODIGO", t[0] + "1", "PRODUTO", "50", "GRADE", t[0], "PRECO_VENDA", t[2], "PRECO_ORIGINAL", t[2]);
			noServidor("produtos_estoques", "CODIGO", t[0] + "2", "PRODUTO", "50", "GRADE", t[0], "LOCALIZACAO", "0", "QUANTIDADE_ATUAL", "10");
			noServidor("produtos_estoques", "CODIGO", t[0] + "3", "PRODUTO", "50", "GRADE", t[0], "LOCALIZACAO", local, "QUANTIDADE_INTERNA", "10");
		}
		cadastrosDeVenda(); // brings it all down
		AtendimentoCadastroActivity hub = hubComClienteDaRota(intent);
		hub.findViewById(R.id.novo_atendimento).performClick();
		clicarDialogo("Pedido");
		clicarDialogo("Venda");
		BNAtendimento pedido = EventBus.getDefault().getStickyEvent(BNAtendimento.class);
		ProdutosActivity produtos = tela(hub, ProdutosActivity.class);
		RecyclerView catalogo = produtos.findViewById(R.id.produtos_lista);
		// Coffee, sugar and the T-shirt.
		esperar(() -> catalogo.getAdapter().getItemCount() == 3);
		// The T-shirt's position is not assumed, so the list is scanned for it.
		int posicao = 0;
		for (; ; posicao++) {
			rolarAte(catalogo, posicao);
			if ("Camiseta".equals(((com.soldanex.orders.produtos.ProdutosListAdapter.ViewHolder) catalogo.findViewHolderForAdapterPosition(posicao)).product.getNOME())) break;
		}
		View camiseta = catalogo.findViewHolderForAdapterPosition(posicao).itemView;
		camiseta.findViewById(R.id.add).performClick(); // opens the grade list
		esperar(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		AlertDialog grade = ShadowAlertDialog.getLatestAlertDialog();
		RecyclerView lista = grade.findViewById(R.id.produtos_grade_lista);
		// One row per size.
		assertEquals(2, lista.getAdapter().getItemCount());
		// Laying out up to position 1 gives both rows a view holder.
		rolarAte(lista, 1);
		for (int i = 0; i < 2; i++) {
			View linha = lista.findViewHolderForAdapterPosition(i).itemView;
			linha.findViewById(R.id.add).performClick();
			// Each size's row must show 1 before the next tap.
			esperar(() -> "1".equals(((TextView) linha.findViewById(R.id.quantity_display)).getText().toString()));
		}
		grade.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The product's row shows the total across its sizes.
		esperar(() -> "2".equals(((TextView) camiseta.findViewById(R.id.quantity_display)).getText().toString()));

		java.util.List<String> itens = new java.util.ArrayList<>();
		// Each item as product, grade, quantity and total, sorted so the check does not depend on
		// item order.
		for (BNAtendimentoItem item : pedido.getITENS())
			itens.add(item.getPRODUTO() + "|" + item.getGRADE() + "|" + new BigDecimalEx(item.getQUANTIDADE()).intValue() + "|" + new BigDecimalEx(item.getVALOR_TOTAL()).intValue());
		java.util.Collections.sort(itens);
		// One item for size 51 at 20 and one for size 52 at 22.
		assertEquals(java.util.List.of("50|51|1|20", "50|52|1|22"), itens);
	}
}
