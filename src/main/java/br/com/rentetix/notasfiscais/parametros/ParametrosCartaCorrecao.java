/*
 * Holds the event-service parameters for a correction letter, plus a municipality code, and
 * derives the event id from the letter.
 */
package br.com.rentetix.notasfiscais.parametros;

import br.com.rentetix.notasfiscais.modelos.CartaCorrecao;

import org.apache.commons.lang3.StringUtils;

public class ParametrosCartaCorrecao extends ParametrosServico {

	private CartaCorrecao cartaCorrecao;
	private Integer municipio;

	public ParametrosCartaCorrecao() {
		super(TiposServicos.RECEPCAO_EVENTO);
	}

	public String getId() {
		// Uses the same layout as the cancellation id, but with type 110110 and the letter's
		// sequence padded to two digits, so sequence 3 ends in "03". cartaCorrecao must be
		// non-null.
		return "ID110110" + cartaCorrecao.getChaveAcesso() + StringUtils.leftPad(String.valueOf(cartaCorrecao.getSequencia()), 2, "0");
	}

	public Integer getMunicipio() {
		return municipio;
	}

	public void setMunicipio(final Integer municipio) {
		this.municipio = municipio;
	}

	public CartaCorrecao getCartaCorrecao() {
		return cartaCorrecao;
	}

	public void setCartaCorrecao(final CartaCorrecao cartaCorrecao) {
		this.cartaCorrecao = cartaCorrecao;
	}
}
