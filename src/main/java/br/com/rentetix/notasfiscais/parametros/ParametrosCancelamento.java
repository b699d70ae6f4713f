/*
 * Holds the event-service parameters for a cancellation, plus a municipality code, and builds the
 * event id from the cancellation's access key.
 */
package br.com.rentetix.notasfiscais.parametros;

import br.com.rentetix.notasfiscais.modelos.Cancelamento;

public class ParametrosCancelamento extends ParametrosServico {

	private Cancelamento cancelamento;
	private Integer municipio;

	public ParametrosCancelamento() {
		super(TiposServicos.RECEPCAO_EVENTO);
	}

	/**
	 * The id is "ID", the fixed event type 110111, the access key and the fixed suffix "01".
	 * cancelamento must be set first.
	 */
	public String getId() {
		return "ID" + "110111" + cancelamento.getChaveAcesso() + "01";
	}

	public Integer getMunicipio() {
		return municipio;
	}

	public void setMunicipio(final Integer municipio) {
		this.municipio = municipio;
	}

	public Cancelamento getCancelamento() {
		return cancelamento;
	}

	public void setCancelamento(final Cancelamento cancelamento) {
		this.cancelamento = cancelamento;
	}
}
