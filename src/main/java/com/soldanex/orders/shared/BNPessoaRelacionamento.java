/*
 * Describes a person's relationship as five strings that all start empty: a type, a relationship
 * code and an accounting classification, the last two each paired with a display text. It
 * implements PessoaRelacionamento and Serializable directly rather than extending BNBase.
 */
package com.soldanex.orders.shared;

import br.com.soldanex.pessoas.PessoaRelacionamento;

import java.io.Serializable;

public class BNPessoaRelacionamento implements PessoaRelacionamento, Serializable{
	
	private String TIPO 							= "";
	private String RELACIONAMENTO 					= "";
	/**
	 * The display fields are set on their own: no setter updates a code and its display text
	 * together, so callers must keep each pair consistent.
	 */
	private String RELACIONAMENTO_EXIBICAO 			= "";
	private String CLASSIFICACAO_CONTABIL 			= "";
	private String CLASSIFICACAO_CONTABIL_EXIBICAO 	= "";

	public String getTIPO() {
		return TIPO;
	}

	public void setTIPO(String tIPO) {
		TIPO = tIPO;
	}

	@Override
	public String getRELACIONAMENTO() {
		return RELACIONAMENTO;
	}

	public void setRELACIONAMENTO(String rELACIONAMENTO) {
		RELACIONAMENTO = rELACIONAMENTO;
	}

	public String getRELACIONAMENTO_EXIBICAO() {
		return RELACIONAMENTO_EXIBICAO;
	}

	public void setRELACIONAMENTO_EXIBICAO(String rELACIONAMENTO_EXIBICAO) {
		RELACIONAMENTO_EXIBICAO = rELACIONAMENTO_EXIBICAO;
	}


	public String getCLASSIFICACAO_CONTABIL_EXIBICAO() {
		return CLASSIFICACAO_CONTABIL_EXIBICAO;
	}

	public void setCLASSIFICACAO_CONTABIL_EXIBICAO(
			String cLASSIFICACAO_CONTABIL_EXIBICAO) {
		CLASSIFICACAO_CONTABIL_EXIBICAO = cLASSIFICACAO_CONTABIL_EXIBICAO;
	}

	public String getCLASSIFICACAO_CONTABIL() {
		return CLASSIFICACAO_CONTABIL;
	}

	public void setCLASSIFICACAO_CONTABIL(String cLASSIFICACAO_CONTABIL) {
		CLASSIFICACAO_CONTABIL = cLASSIFICACAO_CONTABIL;
	}	
}
