/*
 * Holds the parameters for the service-status query and adds nothing to the inherited routing
 * settings.
 */
package br.com.rentetix.notasfiscais.parametros;

public class ParametrosStatusServico extends ParametrosServico {

	public ParametrosStatusServico() {
		super(TiposServicos.STATUS_SERVICO);
	}

}
