package com.soldanex.orders;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.soldanex.orders.atendimentos.BNAtendimento;
import com.soldanex.orders.atendimentos.BNAtendimentoPagamento;
import com.soldanex.orders.atendimentos.BNFinanceiroReceita;
import com.soldanex.orders.componentes.database.DatabaseHelper;
import com.soldanex.orders.configuracoes.Configuracoes;

import com.soldanex.orders.componentes.login.LoginResult;
import com.soldanex.orders.componentes.login.LoginTasks;
import com.soldanex.orders.interfaces.GenericCallback;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowStatFs;

import java.math.BigDecimal;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicReference;

/** Jobs of the app's classes that talk to the backend stand-in, run by a seller logged in through LoginTasks. */
public abstract class BackendTeste extends AppTeste {
	/**
	 * A plain activity, used as the app's Context.
	 */
	protected Activity activity;

	@Before
	public void abrirTela() throws Exception {
		// Runs after AppTeste's @Before, so the backend is already up.
		encerrarProcesso(); // singletons left by other test classes
		// Robolectric's StatFs uses 4096-byte blocks, so 1 << 19 = 524288 available blocks make 2
		// GiB.
		ShadowStatFs.registerStats("/", 1 << 20, 1 << 19, 1 << 19); // backups are written outside the data dir
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	/** Runs what the app runs on a background thread (network calls) and returns its result. */
	protected static <T> T emSegundoPlano(Callable<T> tarefa) throws Exception {
		// A failure in the task comes back from get() as an ExecutionException.
		return Executors.newSingleThreadExecutor().submit(tarefa).get();
	}

	/** Client 100, product P1 (UN), promissory note M1 and order types 1 (Pedido) / 7 placed by the panel and brought down; an order of 3 x 50.00 of that type
	 *  made on the device with them (saved as the hub saves one), as the app loads it. */
	protected BNAtendimento pedidoDeCafe(String tipoAtendimento, String tipoOperacao) throws Exception {
		// Rows are placed before baixar() so that the sync brings them down.
		backend.colocar(licenca, "pessoas", "CODIGO", "100", "NOME", "Mercado São João", "DOCUMENTO", "123.456.789-09", "TIPO_PESSOA", "F", "EXCLUIDO", "N", "STATUS", "0");
		backend.colocar(licenca, "unidades_medida", "CODIGO", "U1", "SIGLA", "UN", "QUANTIDADE_FRACIONADA", "N");
		backend.colocar(licenca, "produtos", "CODIGO", "P1", "NOME", "Café Torrado 500g", "UNIDADE_MEDIDA_VENDA", "U1", "GRADE", "0", "EXCLUIDO", "N");
		backend.colocar(licenca, "meios_pagamento", "CODIGO", "M1", "NOME", "Nota promissória", "TIPO", "N", "EXCLUIDO", "N");
		backend.colocar(licenca, "atendimentos_tipos", "CODIGO", "1", "DESCRICAO", "Pedido", "TIPO", "1", "EXCLUIDO", "N");
		backend.colocar(licenca, "atendimentos_tipos", "CODIGO", "7", "DESCRICAO", "Recebimento", "TIPO", "7", "EXCLUIDO", "N");
		baixar();
		// 3 x 50.00 = 150.00 is the item total, the order total, the payment and its single
		// instalment; all of these must agree.
		BNAtendimento a = new com.google.gson.Gson().fromJson("{CODIGO:'501',DATA:'2025-03-10 09:30:00',CLIENTE:'100',TIPO_OPERACAO:'" + tipoOperacao + "',TOTAL:'150.00',"
				+ "TOTAL_PRODUTOS:'150.00',SITUACAO:'2',ITENS:[{ITEM:'1',PRODUTO:'P1',QUANTIDADE:'3',VALOR_UNITARIO:'50.00',VALOR_TOTAL:'150.00'}],"
				+ "PAGAMENTOS:[{MEIO_PAGAMENTO:'M1',VALOR:'150.00',RECEITAS:[{PARCELA:'1',DATA_VENCIMENTO:'2025-04-10',VALOR:'150.00'}]}]}", BNAtendimento.class);
		a.setTIPO_ATENDIMENTO(tipoAtendimento);
		a.setVENDEDOR(Configuracoes.instance.getVendedor().getCODIGO());
		DatabaseHelper.getInstance(activity).salvarAtendimento(a);
		return DatabaseHelper.getInstance(activity).getDadosAtendimento("501", true); // as the order's menu loads it
	}

	/** Beneficiary and client (with addresses), a Banco do Brasil boleto account, the seller's boleto numbering and an order of 150.00 due 2026-04-05
	 *  paid by that boleto placed on the backend and brought down by the app's sync; the order as the app loads it. */
	protected BNAtendimento pedidoNoBoleto() throws Exception {
		String vendedor = Configuracoes.instance.getVendedor().getCODIGO();
		// Rows refer to one another by CODIGO. 7001 is the beneficiary of account 7005; 7003 is
		// the client of order 7006, at address 7004. Payment 7007 joins 7006 and 7005, and
		// instalment 7008 belongs to 7006 and 7007.
		backend.colocar(licenca, "pessoas", "CODIGO", "7001", "NOME", "Distribuidora Sol Ltda", "DOCUMENTO", "12345678000195", "EXCLUIDO", "N", "STATUS", "0");
		backend.colocar(licenca, "pessoas", "CODIGO", "7003", "NOME", "Mercado Sao Joao", "DOCUMENTO", "12345678909", "EXCLUIDO", "N", "STATUS", "0");
		backend.colocar(licenca, "pessoas_enderecos", "CODIGO", "7002", "PESSOA", "7001", "ENDERECO", "Rua A", "NUMERO", "10", "BAIRRO", "Centro", "CEP", "89000000", "PRINCIPAL", "S", "EXCLUIDO", "N");
		backend.colocar(licenca, "pessoas_enderecos", "CODIGO", "7004", "PESSOA", "7003", "ENDERECO", "Rua B", "NUMERO", "5", "BAIRRO", "Centro", "CEP", "89110000", "PRINCIPAL", "S", "EXCLUIDO", "N");
		backend.colocar(licenca, "meios_pagamento", "CODIGO", "7005", "NOME", "Boleto BB", "TIPO", "B", "BANCO", "1", "CEDENTE", "1234567", "CARTEIRA", "17",
				"AGENCIA", "1234", "CONTA", "56789", "BENEFICIARIO", "7001", "EXCLUIDO", "N");
		// Keyed by the logged-in seller's code, so a seller must be logged in first.
		backend.colocar(licenca, "pessoas_vendedor", "PESSOA", vendedor, "PROXIMO_NOSSO_NUMERO", "34", "BOLETO_PREFIXO_NUMERO", "12");
		backend.colocar(licenca, "atendimentos", "CODIGO", "7006", "DATA", "2026-03-05 10:00:00", "VENDEDOR", vendedor, "CLIENTE", "7003", "ENDERECO", "7004", "SITUACAO", "2",
				"TIPO_ATENDIMENTO_TIPO", "1", "TIPO_OPERACAO", "V", "TOTAL", "150.00", "EXCLUIDO", "N");
		backend.colocar(licenca, "atendimentos_pagamentos", "CODIGO", "7007", "ATENDIMENTO", "7006", "MEIO_PAGAMENTO", "7005", "VALOR", "150.00", "EXCLUIDO", "N");
		backend.colocar(licenca, "financeiro_receitas", "CODIGO", "7008", "ATENDIMENTO", "7006", "PAGAMENTO", "7007", "PARCELA", "1", "VALOR", "150.00",
				"DATA_VENCIMENTO", "2026-04-05", "EXCLUIDO", "N");
		baixar();
		return DatabaseHelper.getInstance(activity).getDadosAtendimento("7006");
	}

	/** The sales summary of March 2025, opened as the hub's filter opens it, with its figures loaded. */
	protected com.soldanex.orders.atendimentos.ResumoVendasActivity resumoDeMarco() throws InterruptedException {
		com.soldanex.orders.atendimentos.ResumoVendasActivity resumo = abrir(com.soldanex.orders.atendimentos.ResumoVendasActivity.class,
				new android.content.Intent().putExtra("data_inicial", "01/03/2025").putExtra("data_final", "31/03/2025"));
		esperar(() -> resumo.findViewById(R.id.resumo_vendas_conteudo).getVisibility() == android.view.View.VISIBLE);
		return resumo;
	}

	/** A seller of a new paid licence with the given functions ("Modulo|Nome"), logged in; returns the licence code. */
	protected String vendedorLogado(String empresa, String... funcoes) throws Exception {
		String email = contaPaga(empresa);
		// Added before the login, so the login brings them with the licence.
		for (String f : funcoes) backend.licencas.get(licenca).funcoes.add(f);
		AtomicReference<LoginResult> resultado = new AtomicReference<>();
		new LoginTasks(activity).login(email, "segredo1", new GenericCallback<LoginResult>() {
			@Override
			public void run(LoginResult r) {
				resultado.set(r);
			}
		});
		esperar(() -> resultado.get() != null);
		// If the login does not ask for a first sync, the server's message becomes the failure
		// text.
		assertEquals(resultado.get().getMENSAGEM(), LoginResult.RetornoLogin.PRIMEIRA_SINCRONIZACAO, resultado.get().getRETORNO());
		return licenca;
	}

	/** Logs in through the login form with a new free account (no licence); returns the intent it opens the hub with. */
	protected Intent vendedorGratuito() throws Exception {
		// nanoTime keeps each free account's e-mail distinct.
		String email = "livre-" + System.nanoTime() + "@loja.example";
		backend.conta(email, "Vendedor Livre", "segredo1");
		PrimeiroAcessoActivity form = iniciarAteFormulario();
		entrar(form, email, "segredo1");
		return proxima(form, com.soldanex.orders.atendimentos.AtendimentoCadastroActivity.class);
	}

	protected static String valor(SQLiteDatabase banco, String sql) {
		try (Cursor c = banco.rawQuery(sql, null)) {
			// Returns the first column of the first row, or null when there are no rows. The
			// cursor is closed either way.
			return c.moveToFirst() ? c.getString(0) : null;
		}
	}

	/** An order paid by boleto (bank 14) in instalments (due date, value, ...), taken on the device and sent by the app's sync. */
	protected BNAtendimento atendimentoComBoletosEnviado(String... vencimentoValor) throws Exception {
		DatabaseHelper db = DatabaseHelper.getInstance(activity);
		AtomicReference<String> passo = new AtomicReference<>();
		db.sincronizar(false, false, true, () -> passo.set("baixado")); // brings the licence's boleto account (meios_pagamento)
		esperar(() -> passo.get() != null);
		SQLiteDatabase banco = db.getDatabase();
		BNAtendimentoPagamento pagamento = new BNAtendimentoPagamento();
		// Null when the sync brought down no boleto account for bank 14.
		pagamento.setMEIO_PAGAMENTO(valor(banco, "SELECT CODIGO FROM meios_pagamento WHERE TIPO = 'B' AND BANCO = '14'"));
		BigDecimal total = BigDecimal.ZERO;
		// Arguments alternate due date and value, and an odd count fails at i + 1. For example,
		// ("d1", "100.00", "d2", "50.00") gives instalments 1 and 2 and a total of "150.00", since
		// BigDecimal keeps the two decimal places.
		for (int i = 0; i < vencimentoValor.length; i += 2) {
			total = total.add(new BigDecimal(vencimentoValor[i + 1]));
			BNFinanceiroReceita parcela = new BNFinanceiroReceita();
			parcela.setPARCELA(String.valueOf(i / 2 + 1));
			parcela.setVALOR(vencimentoValor[i + 1]);
			parcela.setDATA_VENCIMENTO(vencimentoValor[i]);
			pagamento.getRECEITAS().add(parcela);
		}
		pagamento.setVALOR(total.toString());
		BNAtendimento pedido = new BNAtendimento();
		pedido.setCODIGO("a1-x");
		pedido.setDATA("2026-03-05 10:00:00");
		pedido.setVENDEDOR(Configuracoes.instance.getVendedor().getCODIGO());
		pedido.setCLIENTE("5");
		pedido.setSITUACAO("2");
		pedido.setTOTAL(total.toString());
		pedido.getPAGAMENTOS().add(pagamento);
		db.salvarAtendimento(pedido); // as the hub saves an order taken on the device
		// Cleared so the wait below is for the send's result, not the earlier "baixado".
		passo.set(null);
		db.syncToServer(new GenericCallback<String>() {
			@Override
			public void run(String resultado) {
				passo.set(resultado);
			}
		});
		esperar(() -> passo.get() != null);
		assertEquals("0", passo.get());
		BNAtendimento atendimento = new BNAtendimento();
		// Only CODIGO is filled, taken from the first row of atendimentos, so the table is
		// expected to hold just this order.
		atendimento.setCODIGO(valor(banco, "SELECT CODIGO FROM atendimentos"));
		return atendimento;
	}
}
