/*
 * Holds the parameters for the receipt-query service, which the enum maps to the
 * NFeRetAutorizacao4 path. It carries only the receipt number that callers set.
 */
package br.com.rentetix.notasfiscais.parametros;

public class ParametrosConsultaRecibo extends ParametrosServico {

	private String numeroRecibo;

	public ParametrosConsultaRecibo() {
		super(TiposServicos.CONSULTA_RECIBO);
	}

	public String getNumeroRecibo() {
		return numeroRecibo;
	}

	public void setNumeroRecibo(final String numeroRecibo) {
		this.numeroRecibo = numeroRecibo;
	}
}
