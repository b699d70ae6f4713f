/*
 * Parameters for an encerramento event on RECEPCAO_EVENTO, the same service that
 * ParametrosCancelamento uses.
 */
package br.com.rentetix.manifestosDocumentosFiscais.parametros;

import br.com.rentetix.manifestosDocumentosFiscais.modelos.Encerramento;

public class ParametrosEncerramento extends ParametrosServico {

    private Encerramento encerramento;
    private Integer municipio;

    public ParametrosEncerramento() {
        super(TiposServicos.RECEPCAO_EVENTO);
    }

    public String getId() {
        // Built like the cancelamento id with a different fixed prefix; throws
        // NullPointerException when encerramento is unset.
        return "ID110112" + encerramento.getChaveAcesso() + "01";
    }

    public Integer getMunicipio() {
        return municipio;
    }

    public void setMunicipio(Integer municipio) {
        this.municipio = municipio;
    }

    public Encerramento getEncerramento() {
        return encerramento;
    }

    public void setEncerramento(Encerramento encerramento) {
        this.encerramento = encerramento;
    }
}
