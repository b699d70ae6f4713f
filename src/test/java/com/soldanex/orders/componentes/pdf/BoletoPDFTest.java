package com.soldanex.orders.componentes.pdf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;

import com.soldanex.orders.BackendTeste;
import com.soldanex.orders.atendimentos.AtendimentoSelecionado;
import com.soldanex.orders.atendimentos.AtendimentosTasks;
import com.soldanex.orders.atendimentos.BNAtendimento;
import com.soldanex.orders.componentes.Utils;
import com.soldanex.orders.componentes.database.DatabaseHelper;
import com.soldanex.orders.configuracoes.Configuracoes;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.ArrayList;

/** Order menu → share → boleto: the boleto generated offline (Banco do Brasil) from the order's boleto payment, drawn in the PDF shared. */
public class BoletoPDFTest extends BackendTeste {

	@Test
	public void boletoDoPedidoEmPDF() throws Exception {
		vendedorLogado("Distribuidora Sol", "ForcaVendas|Boleto");
		DatabaseHelper db = DatabaseHelper.getInstance(activity);
		String vendedor = Configuracoes.instance.getVendedor().getCODIGO();
		for (String sql : new String[]{
				"INSERT INTO pessoas (CODIGO, NOME, DOCUMENTO, STATUS) VALUES ('7001', 'Distribuidora Sol Ltda', '12345678000195', '0'), ('7003', 'Mercado Sao Joao', '12345678909', '0')",
				"INSERT INTO pessoas_enderecos (CODIGO, PESSOA, ENDERECO, NUMERO, BAIRRO, CEP, PRINCIPAL, EXCLUIDO, STATUS) VALUES ('7002', '7001', 'Rua A', '10', 'Centro', '89000000', 'S', 'N', '0'),"
						+ " ('7004', '7003', 'Rua B', '5', 'Centro', '89110000', 'S', 'N', '0')",
				"INSERT INTO meios_pagamento (CODIGO, NOME, TIPO, BANCO, CEDENTE, CARTEIRA, AGENCIA, CONTA, BENEFICIARIO, EXCLUIDO, STATUS) VALUES ('7005', 'Boleto BB', 'B', '1', '1234567', '17', '1234', '56789', '7001', 'N', '0')",
				"INSERT INTO pessoas_vendedor (PESSOA, PROXIMO_NOSSO_NUMERO, BOLETO_PREFIXO_NUMERO, STATUS) VALUES ('" + vendedor + "', '34', '12', '0')",
				"INSERT INTO atendimentos (CODIGO, DATA, VENDEDOR, CLIENTE, ENDERECO, SITUACAO, TIPO_ATENDIMENTO_TIPO, TIPO_OPERACAO, TOTAL, STATUS) VALUES ('7006', '2026-03-05 10:00:00', '" + vendedor + "', '7003', '7004', '2', '1', 'V', '150.00', '0')",
				"INSERT INTO atendimentos_pagamentos (CODIGO, ATENDIMENTO, MEIO_PAGAMENTO, VALOR, EXCLUIDO, STATUS) VALUES ('7007', '7006', '7005', '150.00', 'N', '0')",
				"INSERT INTO financeiro_receitas (CODIGO, ATENDIMENTO, PAGAMENTO, PARCELA, VALOR, DATA_VENCIMENTO, EXCLUIDO, STATUS) VALUES ('7008', '7006', '7007', '1', '150.00', '2026-04-05', 'N', '0')"})
			db.getDatabase().execSQL(sql);
		BNAtendimento pedido = db.getDadosAtendimento("7006");
		AtendimentoSelecionado menu = new AtendimentoSelecionado(activity, pedido);
		menu.carregarOpcoesCompartilhamento(activity, pedido, null);

		AtendimentosTasks.executarOpcoesCompartilhamento(activity, pedido, new AlertDialog.Builder(activity).create(), menu);
		AlertDialog opcoes = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(opcoes.getListView()).performItemClick(1); // "boleto"
		opcoes.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		esperar(() -> shadowOf(activity).peekNextStartedActivity() != null);

		ArrayList<Uri> anexos = shadowOf(activity).getNextStartedActivity().<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getParcelableArrayListExtra(Intent.EXTRA_STREAM);
		assertEquals("boleto_7006.pdf", anexos.get(0).getLastPathSegment());
		String texto = RelatoriosPDFTest.texto(new File(Utils.getDeviceDir(activity, "downloads"), "boleto_7006.pdf"));
		assertTrue(texto, texto.contains("Mercado Sao Joao"));
		assertTrue(texto, texto.contains("05/04/2026"));
		assertTrue(texto, texto.contains("150,00"));
		assertTrue(texto, texto.contains("00190.00009 01234.567004 00120.034178"));
	}
}
