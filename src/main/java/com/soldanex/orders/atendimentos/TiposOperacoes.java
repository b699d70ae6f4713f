/*
 * Maps TipoOperacao values to and from the fiscal-operation codes kept as strings, and builds the
 * list of operation types allowed for a BNAtendimento from its flags and the configured
 * OPERACOES_FISCAIS.
 */
package com.soldanex.orders.atendimentos;

import com.soldanex.orders.configuracoes.Configuracoes;

import java.util.ArrayList;

public class TiposOperacoes {

	public static ArrayList<TipoOperacao> getOperacoes(BNAtendimento atendimento) {
		ArrayList<TipoOperacao> tipos = new ArrayList<>();
		// A missing license or attendance type "7" leaves the list empty. Otherwise exactly one
		// branch applies, tested in order, so isREPONDO_MERCADORIAS wins over
		// isATENDIMENTO_ACERTO_CONSIGNACAO.
		if (Configuracoes.instance.getLicenca() != null && !"7".equals(atendimento.getTIPO_ATENDIMENTO_TIPO())) {
			if (atendimento.isREPONDO_MERCADORIAS()) {
				tipos.add(TipoOperacao.OPERACAO_BONIFICACAO);
			} else if (atendimento.isATENDIMENTO_ACERTO_CONSIGNACAO()) {
				tipos.add(TipoOperacao.ACERTO_CONSIGNACAO);
			} else if ("2".equals(atendimento.getTIPO_ATENDIMENTO_TIPO()) || "3".equals(atendimento.getTIPO_ATENDIMENTO_TIPO())) {
				tipos.add(TipoOperacao.OPERACAO_VENDA);
			} else {
				// Sale always comes first, and each other type depends on a code in
				// OPERACOES_FISCAIS. For example, "2" and "4" give sale, bonificação and the three
				// devolução types.
				tipos.add(TipoOperacao.OPERACAO_VENDA);
				if (Configuracoes.instance.getConfiguracoesAtendimento().getOPERACOES_FISCAIS().contains("2")) {
					tipos.add(TipoOperacao.OPERACAO_BONIFICACAO);
				}
				if (Configuracoes.instance.getConfiguracoesAtendimento().getOPERACOES_FISCAIS().contains("3")) {
					tipos.add(TipoOperacao.OPERACAO_CONSIGNACAO);
				}
				if (Configuracoes.instance.getConfiguracoesAtendimento().getOPERACOES_FISCAIS().contains("6")) {
					tipos.add(TipoOperacao.OPERACAO_COMODATO);
				}
				if (Configuracoes.instance.getConfiguracoesAtendimento().getOPERACOES_FISCAIS().contains("4")) {
					tipos.add(TipoOperacao.OPERACAO_DEVOLUCAO);
					tipos.add(TipoOperacao.OPERACAO_DEVOLUCAO_AVARIA);
					tipos.add(TipoOperacao.OPERACAO_DEVOLUCAO_COMODATO);
				}
			}
		}
		return tipos;
	}

	public static String getOperacaoFiscal(String tipo) {
		return getOperacaoFiscal(TipoOperacao.getUsandoCodigo(tipo));
	}

	public static String getOperacaoFiscal(TipoOperacao tipo) {
		// Null and unlisted types fall back to "1", the sale code.
		if (tipo == null) {
			return "1";
		}
		switch (tipo) {
			case OPERACAO_VENDA:
				return "1";
			case OPERACAO_BONIFICACAO:
				return "2";
			case OPERACAO_CONSIGNACAO:
				return "3";
			case OPERACAO_DEVOLUCAO:
			// Both devolução variants share "4", and comodato and its devolução share "6".
			case OPERACAO_DEVOLUCAO_AVARIA:
				return "4";
			case OPERACAO_COMODATO:
			case OPERACAO_DEVOLUCAO_COMODATO:
				return "6";
			default:
				return "1";
		}
	}

	public static String getTipoOperacaoPelaOperacaoFiscal(String operacaoFiscal) {
		// This is not a round trip of getOperacaoFiscal: "4" returns OPERACAO_DEVOLUCAO and "6"
		// returns OPERACAO_COMODATO. Null or unknown codes give the sale type.
		if (operacaoFiscal == null) {
			return TipoOperacao.OPERACAO_VENDA.getTipo();
		}
		switch (operacaoFiscal) {
			case "1":
				return TipoOperacao.OPERACAO_VENDA.getTipo();
			case "2":
				return TipoOperacao.OPERACAO_BONIFICACAO.getTipo();
			case "3":
				return TipoOperacao.OPERACAO_CONSIGNACAO.getTipo();
			case "4":
				return TipoOperacao.OPERACAO_DEVOLUCAO.getTipo();
			case "6":
				return TipoOperacao.OPERACAO_COMODATO.getTipo();
			default:
				return TipoOperacao.OPERACAO_VENDA.getTipo();
		}
	}
}
