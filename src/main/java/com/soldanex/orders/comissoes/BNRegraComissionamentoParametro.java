/*
 * Holds one parameter of a commission rule as plain strings: a REGRA link plus TIPO, VALOR and two
 * additional values. All fields except REGRA are read through the RegraComissionamentoParametro
 * interface.
 */
package com.soldanex.orders.comissoes;

import br.com.soldanex.atendimentos.RegraComissionamentoParametro;

import com.soldanex.orders.shared.BNBase;

public class BNRegraComissionamentoParametro extends BNBase implements RegraComissionamentoParametro {

	/**
	 * Every field starts as null, unlike the rule's own fields, until a setter fills it.
	 */
	private String REGRA;
	private String TIPO;
	private String VALOR;
	private String VALOR_ADICIONAL;
	private String VALOR_ADICIONAL2;

	public String getREGRA() {
		return REGRA;
	}

	public void setREGRA(String REGRA) {
		this.REGRA = REGRA;
	}

	@Override
	public String getTIPO() {
		return TIPO;
	}

	public void setTIPO(String TIPO) {
		this.TIPO = TIPO;
	}

	@Override
	public String getVALOR() {
		return VALOR;
	}

	public void setVALOR(String VALOR) {
		this.VALOR = VALOR;
	}

	@Override
	public String getVALOR_ADICIONAL() {
		return VALOR_ADICIONAL;
	}

	public void setVALOR_ADICIONAL(String VALOR_ADICIONAL) {
		this.VALOR_ADICIONAL = VALOR_ADICIONAL;
	}

	@Override
	public String getVALOR_ADICIONAL2() {
		return VALOR_ADICIONAL2;
	}

	public void setVALOR_ADICIONAL2(String VALOR_ADICIONAL2) {
		this.VALOR_ADICIONAL2 = VALOR_ADICIONAL2;
	}
}
