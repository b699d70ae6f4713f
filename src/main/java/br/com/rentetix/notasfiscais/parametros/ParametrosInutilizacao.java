/*
 * Holds the parameters for the number-voiding service and builds the request id from the held
 * Inutilizacao and the inherited state and model.
 */
package br.com.rentetix.notasfiscais.parametros;

import br.com.rentetix.notasfiscais.modelos.Inutilizacao;

import org.apache.commons.lang3.StringUtils;

public class ParametrosInutilizacao extends ParametrosServico {

	private Inutilizacao inutilizacao;

	public ParametrosInutilizacao() {
		super(TiposServicos.INUTILIZACAO);
	}

	public String getId() {
		// Unlike the access key, this id appends the state code and year without padding. The
		// series is padded to 3 digits and the start and end numbers to 9 each, so series 1 with
		// numbers 5 to 10 gives "001000000005000000010".
		return "ID" + getEstado().getCodigoIBGE() + getInutilizacao().getAno() + getInutilizacao().getDocumento().replaceAll("[^\\d]", "") + getModeloNotaFiscal().getValor() + StringUtils.leftPad(String.valueOf(getInutilizacao().getSerie()), 3, "0") + StringUtils.leftPad(String.valueOf(getInutilizacao().getNumeroNotaFiscalInicial()), 9, "0") + StringUtils.leftPad(String.valueOf(getInutilizacao().getNumeroNotaFiscalFinal()), 9, "0");
	}

	public Inutilizacao getInutilizacao() {
		return inutilizacao;
	}

	public void setInutilizacao(final Inutilizacao inutilizacao) {
		this.inutilizacao = inutilizacao;
	}
}
