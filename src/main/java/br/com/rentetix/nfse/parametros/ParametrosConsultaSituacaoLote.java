/*
 * Request parameters for TiposServicos.CONSULTA_SITUACAO_LOTE. The only constructor takes no
 * arguments and passes that type to ParametrosServico, so every instance is bound to it. The
 * protocol, document and municipal registration strings stay null until their setters are called.
 */
package br.com.rentetix.nfse.parametros;

public class ParametrosConsultaSituacaoLote extends ParametrosServico {

    private String protocolo;
    private String documento;
    private String inscricaoMunicipal;

    public ParametrosConsultaSituacaoLote() {
        super(TiposServicos.CONSULTA_SITUACAO_LOTE);
    }

    public String getProtocolo() {
        return protocolo;
    }

    public void setProtocolo(String protocolo) {
        this.protocolo = protocolo;
    }

    public String getDocumento() {
        return documento;
    }

    public void setDocumento(String documento) {
        this.documento = documento;
    }

    public String getInscricaoMunicipal() {
        return inscricaoMunicipal;
    }

    public void setInscricaoMunicipal(String inscricaoMunicipal) {
        this.inscricaoMunicipal = inscricaoMunicipal;
    }
}
