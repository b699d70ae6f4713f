/*
 * Lists the services, each with an operation code, an action path and an action name.
 * ParametrosServico reads the path and name from the constant its subclass passes in, and removes
 * a trailing '4' from the name when the request is routed to SVRS.
 */
package br.com.rentetix.notasfiscais.parametros;

import br.com.rentetix.shared.parametros.TiposServicosInterface;

public enum TiposServicos implements TiposServicosInterface {
	STATUS_SERVICO(1, "NFeStatusServico4", "nfeStatusServicoNF"),
	AUTORIZACAO(2, "NFeAutorizacao4", "nfeAutorizacaoLote"),
	CONSULTA_PROTOCOLO(3, "NFeConsultaProtocolo4", "nfeConsultaNF4"),
	INUTILIZACAO(4, "NFeInutilizacao4", "nfeInutilizacaoNF"),
	RECEPCAO_EVENTO(5, "NFeRecepcaoEvento4", "nfeRecepcaoEvento"),
	CONSULTA_RECIBO(6, "NFeRetAutorizacao4", "nfeRetAutorizacaoLote"),
	/**
	 * The two QR code entries have an empty path and name, so their action values come back empty.
	 */
	QRCODE(7, "", ""),
	QRCODE_CONSULTA(8, "", ""),
	/**
	 * Neither this path nor this name ends in 4, so SVRS routing leaves the action name unchanged.
	 */
	CONSULTA_DFE(9, "NFeDistribuicaoDFe", "nfeDistDFeInteresse"),
	CONSULTA_CADASTRO(10, "CadConsultaCadastro4", "consultaCadastro");

	private final int codigoOperacao;
	private final String actionPath;
	private final String actionName;

	private TiposServicos(final int codigoOperacao, final String actionPath, final String actionName) {
		this.codigoOperacao = codigoOperacao;
		this.actionPath = actionPath;
		this.actionName = actionName;
	}

	@Override
	public int getCodigoOperacao() {
		return codigoOperacao;
	}

	public String getActionPath() {
		return actionPath;
	}

	public String getActionName() {
		return actionName;
	}

}
