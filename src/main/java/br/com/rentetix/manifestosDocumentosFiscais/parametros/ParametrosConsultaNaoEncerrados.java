/*
 * Parameters for the CONSULTA_NAO_ENCERRADA service: the query model and a municipio code
 * alongside the inherited state, environment, model and emission form, with no logic of its own.
 */
package br.com.rentetix.manifestosDocumentosFiscais.parametros;

import br.com.rentetix.manifestosDocumentosFiscais.modelos.ConsultaNaoEncerrados;

public class ParametrosConsultaNaoEncerrados extends ParametrosServico {

    private ConsultaNaoEncerrados consultaNaoEncerrados;
    /**
     * An Integer, so it stays null until setMunicipio is called.
     */
    private Integer municipio;

    public ParametrosConsultaNaoEncerrados() {
        super(TiposServicos.CONSULTA_NAO_ENCERRADA);
    }

    public Integer getMunicipio() {
        return municipio;
    }

    public void setMunicipio(Integer municipio) {
        this.municipio = municipio;
    }

    public ConsultaNaoEncerrados getConsultaNaoEncerrados() {
        return consultaNaoEncerrados;
    }

    public void setConsultaNaoEncerrados(ConsultaNaoEncerrados consultaNaoEncerrados) {
        this.consultaNaoEncerrados = consultaNaoEncerrados;
    }
}
