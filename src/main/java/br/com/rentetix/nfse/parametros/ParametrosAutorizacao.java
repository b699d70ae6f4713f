/*
 * Parameters for the lot submission service: the service type is fixed to AUTORIZACAO, and the
 * LoteRps it carries is what GeradorSoap hands to GeradorXml to build the signed request.
 */
package br.com.rentetix.nfse.parametros;

import br.com.rentetix.nfse.modelos.LoteRps;

public class ParametrosAutorizacao extends ParametrosServico {

    private LoteRps loteRPS;

    public ParametrosAutorizacao() {
        super(TiposServicos.AUTORIZACAO);
    }

    public LoteRps getLoteRPS() {
        return loteRPS;
    }

    public void setLoteRPS(LoteRps loteRPS) {
        this.loteRPS = loteRPS;
    }
}
