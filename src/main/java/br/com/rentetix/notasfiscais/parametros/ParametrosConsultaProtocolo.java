/*
 * Holds the parameters for the protocol-query service, which carries only an access key that
 * callers set after construction. The inherited routing fields are set separately.
 */
package br.com.rentetix.notasfiscais.parametros;

public class ParametrosConsultaProtocolo extends ParametrosServico {

	private String chaveAcesso;

	public ParametrosConsultaProtocolo() {
		super(TiposServicos.CONSULTA_PROTOCOLO);
	}

	public String getChaveAcesso() {
		return chaveAcesso;
	}

	public void setChaveAcesso(final String chaveAcesso) {
		this.chaveAcesso = chaveAcesso;
	}

}
