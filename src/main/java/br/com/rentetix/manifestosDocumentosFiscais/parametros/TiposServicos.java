/*
 * Lists the services with an operation code, an action path and an action name; ParametrosServico
 * reads the path as stored and may trim the name for SVRS.
 */
package br.com.rentetix.manifestosDocumentosFiscais.parametros;

import br.com.rentetix.shared.parametros.TiposServicosInterface;

public enum TiposServicos implements TiposServicosInterface {

    /**
     * The codes skip values (1–3, 5–7, 14), so getCodigoOperacao, not ordinal(), must be used to
     * get a service's code.
     */
    STATUS_SERVICO(1, "MDFeStatusServico", "MDFeStatusServico"),
    RECEPCAO(2, "MDFeRecepcaoSinc", "MDFeRecepcaoSinc"),
    CONSULTA_RECIBO(3, "MDFeRetRecepcao", "MDFeRetRecepcao"),
    RECEPCAO_EVENTO(5, "MDFeRecepcaoEvento", "MDFeRecepcaoEvento"),
    CONSULTA(6, "MDFeConsulta", "MDFeConsulta"),
    /**
     * The only entry whose path and name differ, and only in letter case.
     */
    QRCODE(7, "QRCode", "qrCode"),
    CONSULTA_NAO_ENCERRADA(14, "MDFeConsNaoEnc", "MDFeConsNaoEnc");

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
