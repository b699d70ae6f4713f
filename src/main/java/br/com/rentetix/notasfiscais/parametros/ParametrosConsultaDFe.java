/*
 * Request parameters for TiposServicos.CONSULTA_DFE. The constructor hands that type to
 * ParametrosServico, and the setters fill in the document, the last NSU and the access key, all as
 * strings.
 */
package br.com.rentetix.notasfiscais.parametros;

public class ParametrosConsultaDFe extends ParametrosServico {

	private String documento;
	/**
	 * Kept as text, so any leading zeros are preserved.
	 */
	private String ultimoNsu;
	private String chaveAcesso;

	public ParametrosConsultaDFe() {
		super(TiposServicos.CONSULTA_DFE);
	}

	public String getDocumento() {
		return documento;
	}

	public void setDocumento(final String documento) {
		this.documento = documento;
	}

	public String getUltimoNsu() {
		return ultimoNsu;
	}

	public void setUltimoNsu(final String ultimoNsu) {
		this.ultimoNsu = ultimoNsu;
	}

	public String getChaveAcesso() {
		return chaveAcesso;
	}

	public void setChaveAcesso(final String chaveAcesso) {
		this.chaveAcesso = chaveAcesso;
	}
}
