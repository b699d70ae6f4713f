package com.soldanex.orders.produtos;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import br.com.soldanex.DadosFiscaisTeste;
import br.com.soldanex.tributacao.CFOP;
import br.com.soldanex.tributacao.MovimentacaoUtils;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.soldanex.orders.PrimeiroAcessoActivity;
import com.soldanex.orders.R;
import com.soldanex.orders.atendimentos.AtendimentoCadastroActivity;
import com.soldanex.orders.atendimentos.BNAtendimento;
import com.soldanex.orders.atendimentos.HubTeste;
import com.soldanex.orders.atendimentos.TipoOperacao;
import com.soldanex.orders.atendimentos.TiposOperacoes;
import com.soldanex.orders.standin.BackendStandIn;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;

/** Selling from the catalogue: the price shown carries the taxes the core engine adds (ICMS ST here) through the app's MovimentacaoCalcularValores. */
public class PrecoComImpostosHubTest extends HubTeste {

	private final Gson gson = new Gson();

	/** Price the catalogue shows for the coffee sold to a taxpayer of the state given (app code, UF, capital) under the tax row given. */
	private String precoNoCatalogo(String estado, String uf, String capital, String... icms) throws Exception {
		MovimentacaoUtils.cfops.clear(); // a fresh process: the app's CFOP cache is filled from the device's table on first use
		String email = contaPaga("Distribuidora Fiscal");
		BackendStandIn.Licenca l = backend.licencas.get(licenca);
		l.funcoes.addAll(java.util.List.of("Faturamento|NFe", "ForcaVendas|NFeOnline")); // the tax engine runs for licences that emit notes
		// a unit of the normal regime in SP (the panel's unit, brought down by the login) selling to a taxpayer in MG
		l.dadosUnidade.addProperty("TRIBUTACAO_MODALIDADE", "4");
		JsonObject endereco = l.dadosUnidade.getAsJsonObject("PESSOA").getAsJsonArray("ENDERECOS").get(0).getAsJsonObject();
		endereco.add("ESTADO", gson.fromJson("{CODIGO:'1',PAIS:'1',NOME:'São Paulo',SIGLA:'SP',CODIGO_IBGE:'35'}", JsonObject.class));
		endereco.add("CIDADE", gson.fromJson("{CODIGO:'3550308',ESTADO:'1',NOME:'São Paulo',CODIGO_IBGE:'3550308'}", JsonObject.class));
		PrimeiroAcessoActivity form = iniciarAteFormulario();
		entrar(form, email, "segredo1");
		proxima(form, AtendimentoCadastroActivity.class);
		noServidor("pessoas", "CODIGO", "600", "NOME", "Atacado Mineiro Ltda", "TIPO_PESSOA", "J", "DOCUMENTO", "11444777000161", "DOCUMENTO2", "0623079040081", "EXCLUIDO", "N");
		noServidor("pessoas_enderecos", "CODIGO", "601", "PESSOA", "600", "PRINCIPAL", "S", "PAIS", "1", "ESTADO", estado, "CIDADE", capital, "CEP", "30110000",
				"ENDERECO", "Rua da Bahia", "NUMERO", "10", "BAIRRO", "Centro", "EXCLUIDO", "N");
		// the coffee's tax rule for the client's state and the CFOPs
		noServidor("produtos_tributarios", "PRODUTO", "10", "PIS_CST", "01", "COFINS_CST", "01");
		// The fixed columns come first and the caller's pairs are appended, so icms must alternate
		// name and value.
		String[] linha = java.util.stream.Stream.concat(java.util.stream.Stream.of("CODIGO", "15", "PRODUTO", "10", "ESTADO", uf, "MVA_AJUSTAR", "N", "EXCLUIDO", "N"),
				java.util.Arrays.stream(icms)).toArray(String[]::new);
		noServidor("produtos_tributarios_icms", linha);
		for (CFOP c : DadosFiscaisTeste.cfopsPadrao())
			noServidor("cfops", "CODIGO", c.getCODIGO(), "DESCRICAO", c.getDESCRICAO(), "OPERACAO_FISCAL", c.getOPERACAO_FISCAL(), "ICMS_ST", c.getICMS_ST(),
					"ICMS_ST_RETIDO_ANTERIORMENTE", c.getICMS_ST_RETIDO_ANTERIORMENTE());
		cadastrosDeVenda();

		// a new sale order for the client, opened in the catalogue as the hub opens it
		BNAtendimento pedido = new BNAtendimento();
		pedido.setTIPO_ATENDIMENTO("1");
		pedido.setTIPO_ATENDIMENTO_TIPO("1");
		pedido.setTIPO_DOCUMENTO_FISCAL("1");
		pedido.setCLIENTE("600");
		pedido.setTIPO_OPERACAO(TipoOperacao.OPERACAO_VENDA.getTipo());
		// Posted sticky before the catalogue opens, so the activity finds the order as it starts.
		EventBus.getDefault().postSticky(pedido);
		ProdutosActivity produtos = abrir(ProdutosActivity.class, new Intent().putExtra("operacao_fiscal", TiposOperacoes.getOperacaoFiscal(TipoOperacao.OPERACAO_VENDA)));
		RecyclerView catalogo = produtos.findViewById(R.id.produtos_lista);
		// The catalogue shows two products; the coffee is at adapter position 1.
		esperar(() -> catalogo.getAdapter().getItemCount() == 2);
		// Without scrolling, position 1 may have no view holder, and
		// findViewHolderForAdapterPosition would return null.
		rolarAte(catalogo, 1);
		View cafe = catalogo.findViewHolderForAdapterPosition(1).itemView;
		cafe.findViewById(R.id.add).performClick();
		// The price is read only after the add has registered, so it is the price of the item in
		// the order.
		esperar(() -> "1".equals(((TextView) cafe.findViewById(R.id.quantity_display)).getText().toString()));

		// Every character except digits, comma and dot is dropped, then the decimal comma becomes
		// a dot, so a shown "5,66" with a currency sign becomes "5.66".
		return ((TextView) cafe.findViewById(R.id.preco)).getText().toString().replaceAll("[^0-9,.]", "").replace(',', '.');
	}

	@Test
	public void precoDaListaComSubstituicaoTributaria() throws Exception {
		// ST for MG, MVA 40%, 12% interstate, 18% internal. 5,00 + ST: base 5,00 x 1,40 = 7,00; 7,00 x 18% - 5,00 x 12% = 1,26 - 0,60 = 0,66
		assertEquals("5.66", precoNoCatalogo("6", "MG", "3106200", "CST", "10", "ALIQUOTA_ORIGEM", "12", "ALIQUOTA_DESTINO", "18", "MVA", "40"));
	}

	@Test
	public void fcpRetidoPorSubstituicaoDescontaOFcpProprio() throws Exception {
		// inside SP, 18%, FCP 2%, FCP-ST 2%: own ICMS 0,90 and FCP 0,10; base ST 7,00; ST 1,26 - 0,90 = 0,36; FCP-ST 0,14 - 0,10 = 0,04
		assertEquals("5.40", precoNoCatalogo("1", "SP", "3550308", "CST", "10", "ALIQUOTA_ORIGEM", "18", "ALIQUOTA_DESTINO", "18", "MVA", "40",
				"FCP_ALIQUOTA", "2", "FCP_ALIQUOTA_ST", "2"));
	}
}
