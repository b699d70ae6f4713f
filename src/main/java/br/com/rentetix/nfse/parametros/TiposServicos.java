/*
 * Lists the NFS-e operations the transmitter supports. Each has an operation code, the path used
 * for the SOAP body element and the SOAPAction header, and the name used to find the response
 * element.
 */
package br.com.rentetix.nfse.parametros;

import br.com.rentetix.shared.parametros.TiposServicosInterface;

public enum TiposServicos implements TiposServicosInterface {
    /**
     * Path and name are the same string for both constants. E.g. AUTORIZACAO yields body element
     * ser:RecepcionarLoteRps and response tag ns2:RecepcionarLoteRpsResponse.
     */
    CONSULTA_SITUACAO_LOTE(1, "ConsultarSituacaoLoteRps", "ConsultarSituacaoLoteRps"),
    AUTORIZACAO(1, "RecepcionarLoteRps", "RecepcionarLoteRps");

    private final int codigoOperacao;
    private final String actionPath;
    private final String actionName;

    TiposServicos(int codigoOperacao, String actionPath, String actionName) {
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
