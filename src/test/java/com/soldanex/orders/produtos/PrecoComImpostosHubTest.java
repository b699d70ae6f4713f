package com.soldanex.orders.produtos;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import br.com.soldanex.DadosFiscaisTeste;
import br.com.soldanex.tributacao.CFOP;
import br.com.soldanex.tributacao.MovimentacaoUtils;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.soldanex.orders.PrimeiroAcessoActivity;
import com.soldanex.orders.R;
import com.soldanex.orders.atendimentos.AtendimentoCadastroActivity;
import com.soldanex.orders.atendimentos.BNAtendimento;
import com.soldanex.orders.atendimentos.HubTeste;
import com.soldanex.orders.atendimentos.TipoOperacao;
import com.soldanex.orders.atendimentos.TiposOperacoes;
import com.soldanex.orders.configuracoes.BNPessoaUnidade;
import com.soldanex.orders.configuracoes.Configuracoes;
import com.soldanex.orders.shared.BNPessoa;
import com.soldanex.orders.shared.BNPessoaEndereco;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;

/** Selling from the catalogue: the price shown carries the taxes the core engine adds (ICMS ST here) through the app's MovimentacaoCalcularValores. */
public class PrecoComImpostosHubTest extends HubTeste {

	private static final String ENDERECO = "{'CODIGO':'%s','PRINCIPAL':'S','EXCLUIDO':'N','PAIS':{'CODIGO':'1','CODIGO_BACEN':'1058','NOME':'Brasil'},"
			+ "'ESTADO':{'CODIGO':'%s','CODIGO_IBGE':'%s','SIGLA':'%s','NOME':'%s'},'CIDADE':{'CODIGO':'%s00001','CODIGO_IBGE':'%s00001','NOME':'Capital'},"
			+ "'CEP':'30110000','ENDERECO':'Rua da Bahia','NUMERO':'10','BAIRRO':'Centro'}";
	private final Gson gson = new Gson();

	private BNPessoaEndereco endereco(String codigo, String estado, String ibge, String uf) {
		return gson.fromJson(String.format(ENDERECO, codigo, estado, ibge, uf, uf, ibge, ibge), BNPessoaEndereco.class);
	}

	@Test
	public void precoDaListaComSubstituicaoTributaria() throws Exception {
		String email = contaPaga("Distribuidora Fiscal");
		backend.licencas.get(licenca).funcoes.addAll(java.util.List.of("Faturamento|NFe", "ForcaVendas|NFeOnline")); // the tax engine runs for licences that emit notes
		PrimeiroAcessoActivity form = iniciarAteFormulario();
		entrar(form, email, "segredo1");
		proxima(form, AtendimentoCadastroActivity.class);
		cadastrosDeVenda();
		// a unit of the normal regime in SP selling to a taxpayer in MG
		BNPessoaUnidade unidade = Configuracoes.instance.getConfiguracoesUnidade();
		unidade.setTRIBUTACAO_MODALIDADE("4");
		unidade.getPESSOA().getENDERECOS().clear();
		unidade.getPESSOA().getENDERECOS().add(endereco("U1", "1", "35", "SP"));
		BNPessoa cliente = gson.fromJson("{'CODIGO':'600','NOME':'Atacado Mineiro Ltda','TIPO_PESSOA':'J','DOCUMENTO':'11444777000161','DOCUMENTO2':'0623079040081'}", BNPessoa.class);
		cliente.getENDERECOS().add(endereco("C1", "11", "31", "MG"));
		db().salvarPessoa(cliente);
		// the coffee's tax rule and the CFOPs as the sync brings them: ST for MG, MVA 40%, 12% interstate, 18% internal
		noServidor("produtos_tributarios", "PRODUTO", "10", "PIS_CST", "01", "COFINS_CST", "01");
		noServidor("produtos_tributarios_icms", "CODIGO", "15", "PRODUTO", "10", "ESTADO", "MG", "CST", "10", "ALIQUOTA_ORIGEM", "12", "ALIQUOTA_DESTINO", "18", "MVA", "40", "MVA_AJUSTAR", "N", "EXCLUIDO", "N");
		baixar();
		for (CFOP cfop : DadosFiscaisTeste.cfopsPadrao()) {
			ContentValues linha = new ContentValues();
			for (java.util.Map.Entry<String, JsonElement> campo : ((JsonObject) gson.toJsonTree(cfop)).entrySet())
				if (campo.getValue().isJsonPrimitive()) linha.put(campo.getKey(), campo.getValue().getAsString());
			db().getDatabase().insertOrThrow("cfops", null, linha);
		}
		MovimentacaoUtils.cfops.clear();

		// a new sale order for the client, opened in the catalogue as the hub opens it
		BNAtendimento pedido = new BNAtendimento();
		pedido.setTIPO_ATENDIMENTO("1");
		pedido.setTIPO_ATENDIMENTO_TIPO("1");
		pedido.setTIPO_DOCUMENTO_FISCAL("1");
		pedido.setCLIENTE("600");
		pedido.setDADOS_CLIENTE(cliente);
		pedido.setTIPO_OPERACAO(TipoOperacao.OPERACAO_VENDA.getTipo());
		EventBus.getDefault().postSticky(pedido);
		ProdutosActivity produtos = abrir(ProdutosActivity.class, new Intent().putExtra("operacao_fiscal", TiposOperacoes.getOperacaoFiscal(TipoOperacao.OPERACAO_VENDA)));
		RecyclerView catalogo = produtos.findViewById(R.id.produtos_lista);
		esperar(() -> catalogo.getAdapter().getItemCount() == 2);
		rolarAte(catalogo, 1);
		View cafe = catalogo.findViewHolderForAdapterPosition(1).itemView;
		cafe.findViewById(R.id.add).performClick();
		esperar(() -> "1".equals(((TextView) cafe.findViewById(R.id.quantity_display)).getText().toString()));

		// 5,00 + ST: base 5,00 x 1,40 = 7,00; 7,00 x 18% - 5,00 x 12% = 1,26 - 0,60 = 0,66
		assertEquals("5.66", ((TextView) cafe.findViewById(R.id.preco)).getText().toString().replaceAll("[^0-9,.]", "").replace(',', '.'));
	}
}
