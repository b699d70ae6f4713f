/*
 * Computes a BNAtendimento's commission by finding, for each item, the database commission rules
 * that match the item's context and passing them to RegrasDeComissionamento.
 * getRegrasComissionamento turns the seller unit, a single payment condition, client
 * relationships, product attributes, seller, client and region into two comma-joined lists for
 * DatabaseHelper.getRegrasComissionamento: SQL-quoted values and parameter type codes.
 * calcularComissao writes each item's chosen rule and value back onto the item and sums the
 * values.
 */
package com.soldanex.orders.comissoes;

import android.content.Context;

import br.com.soldanex.atendimentos.AtendimentoItem;
import br.com.soldanex.atendimentos.RegrasDeComissionamento;
import br.com.soldanex.pessoas.PessoaRelacionamento;
import br.com.soldanex.utils.BigDecimalEx;

import com.soldanex.orders.atendimentos.BNAtendimento;
import com.soldanex.orders.atendimentos.BNAtendimentoItem;
import com.soldanex.orders.atendimentos.BNAtendimentoPagamento;
import com.soldanex.orders.componentes.AtendimentoUtils;
import com.soldanex.orders.componentes.Utils;
import com.soldanex.orders.componentes.database.DatabaseHelper;
import com.soldanex.orders.configuracoes.Configuracoes;
import com.soldanex.orders.coreUtils.PessoaImpl;
import com.soldanex.orders.shared.BNPessoaRelacionamento;
import com.soldanex.orders.shared.BNProduto;

import java.util.ArrayList;

public class RegrasComissionamento {

	/**
	 * Every item is mutated. Items without rules get an empty rule and "0.00", and the others get
	 * the calculator's rule and value. Only the latter add to the returned total, so an order with
	 * no matching rules returns 0.
	 */
	public static BigDecimalEx calcularComissao(Context context, BNAtendimento atendimento) {
		BigDecimalEx total = new BigDecimalEx(0);
		DatabaseHelper dh = DatabaseHelper.getInstance(context);
		for (BNAtendimentoItem item : atendimento.getITENS()) {
			ArrayList<BNRegraComissionamento> regras = getRegrasComissionamento(context, atendimento, item);
			if (regras.isEmpty()) {
				atualizarNenhumaRegraAplicada(item);
				continue;
			}
			// Client data is rebuilt for each item, with type-3 relationships from the database
			// appended. Without DADOS_CLIENTE the calculator receives null.
			PessoaImpl dadosCliente = null;
			if (atendimento.getDADOS_CLIENTE() != null) {
				dadosCliente = new PessoaImpl(atendimento.getDADOS_CLIENTE());
				dadosCliente.getRELACIONAMENTOS().addAll(dh.getPessoaRelacionamentoTipo(atendimento.getCLIENTE(), 3));
			}
			AtendimentoItem item1 = RegrasDeComissionamento.calcularComissaoVendedor(Configuracoes.instance.getVendedor().getUNIDADE(), atendimento, item, dadosCliente, Configuracoes.instance.getVendedor().getCODIGO(), regras);
			item.setCOMISSAO_REGRA(item1.getCOMISSAO_REGRA());
			item.setCOMISSAO_VALOR(item1.getCOMISSAO_VALOR());

			total = total.add(item1.getCOMISSAO_VALOR());
		}
		return total;
	}

	private static void atualizarNenhumaRegraAplicada(BNAtendimentoItem item) {
		item.setCOMISSAO_REGRA("");
		item.setCOMISSAO_VALOR("0.00");
	}

	// Literal SQL entre aspas simples, com aspas internas duplicadas
	private static String aspas(Object valor) {
		// For example, a'b becomes 'a''b', so a quote inside a value does not end the literal.
		return "'" + String.valueOf(valor).replace("'", "''") + "'";
	}

	private static ArrayList<BNRegraComissionamento> getRegrasComissionamento(Context context, BNAtendimento atendimento, BNAtendimentoItem item) {

		// Parâmetros
		// 1 - UNIDADE
		// 2 - CONDICAO_PAGAMENTO
		// 3 - CLIENTE RELACIONAMENTO
		// 4 - PRODUTO
		// 5 - CATEGORIA
		// 6 - FABRICANTE
		// 7 - UNIDADE_MEDIDA_VENDA
		// 8 - TIPO
		// 9 - VENDEDOR
		// 10 - CLIENTE
		// 11 - CLIENTE REGIAO

		DatabaseHelper dh = DatabaseHelper.getInstance(context);

		String vendedorUnidade = Configuracoes.instance.getVendedor().getUNIDADE();
		BNProduto produto = item.getDADOS_PRODUTO();
		ArrayList<String> parametros = new ArrayList<>();
		ArrayList<String> tiposParametros = new ArrayList<>();

		ArrayList<BNAtendimentoPagamento> pagamentos = AtendimentoUtils.getPagamentosAtivos(atendimento.getPAGAMENTOS());

		// Pode fazer o cálculo de comissão mesmo sem unidade
		if (vendedorUnidade != null && !vendedorUnidade.isEmpty()) {
			parametros.add(aspas(vendedorUnidade));
			tiposParametros.add("1");
		}

		if (pagamentos != null && !pagamentos.isEmpty()) {
			// A payment condition acts as a filter only when exactly one active payment exists.
			// With two or more, no type "2" entry is added.
			if (pagamentos.size() == 1) {
				parametros.add(aspas(pagamentos.get(0).getCONDICAO_PAGAMENTO()));
				tiposParametros.add("2");
			}
		}

		if (!atendimento.getCLIENTE().isEmpty()) {
			ArrayList<BNPessoaRelacionamento> relacionamentos = dh.getPessoaRelacionamentoTipo(atendimento.getCLIENTE(), 3);
			if (!relacionamentos.isEmpty()) {
				// Each relationship adds its own value, but type "3" is listed once, so the two
				// lists need not have the same length.
				for (PessoaRelacionamento regra : relacionamentos) {
					parametros.add(aspas(regra.getRELACIONAMENTO()));
				}
				tiposParametros.add("3");
			}
		}

		// The product code is added unconditionally, so parametros is never empty when joined.
		parametros.add(aspas(produto.getCODIGO()));
		tiposParametros.add("4");

		if (produto.getCATEGORIA() != null && !produto.getCATEGORIA().isEmpty()) {
			parametros.add(aspas(produto.getCATEGORIA()));
			tiposParametros.add("5");
		}

		if (produto.getFABRICANTE() != null && !produto.getFABRICANTE().isEmpty()) {
			parametros.add(aspas(produto.getFABRICANTE()));
			tiposParametros.add("6");
		}

		if (produto.getUNIDADE_MEDIDA_VENDA() != null && !produto.getUNIDADE_MEDIDA_VENDA().isEmpty()) {
			parametros.add(aspas(produto.getUNIDADE_MEDIDA_VENDA()));
			tiposParametros.add("7");
		}

		if (!produto.getTIPO().isEmpty()) {
			parametros.add(aspas(produto.getTIPO()));
			tiposParametros.add("8");
		}

		if (!Configuracoes.instance.getVendedor().getCODIGO().isEmpty()) {
			parametros.add(aspas(Configuracoes.instance.getVendedor().getCODIGO()));
			tiposParametros.add("9");
		}

		if (atendimento.getCLIENTE() != null && !atendimento.getCLIENTE().isEmpty()) {
			parametros.add(aspas(atendimento.getCLIENTE()));
			tiposParametros.add("10");
		}

		if (atendimento.getDADOS_CLIENTE() != null && atendimento.getDADOS_CLIENTE().getREGIAO() != null  && !atendimento.getDADOS_CLIENTE().getREGIAO().isEmpty()) {
			parametros.add(aspas(atendimento.getDADOS_CLIENTE().getREGIAO()));
			tiposParametros.add("11");
		}
		// For example, unit U1, product P9 and nothing else give values 'U1','P9' and types 1,4.
		return dh.getRegrasComissionamento(Utils.join(parametros, ","), Utils.join(tiposParametros, ","));
	}

}
