/*
 * Carries a document number for the registry-lookup service. The number is fixed at construction
 * and exposed through getDocumento.
 */
package br.com.rentetix.notasfiscais.parametros;

public class ParametrosConsultaCadastroServico extends ParametrosServico {

	private final String cnpj;

	public ParametrosConsultaCadastroServico(String cnpj) {
		super(TiposServicos.CONSULTA_CADASTRO);
		this.cnpj = cnpj;
	}

	public String getDocumento() {
		return cnpj;
	}
}
