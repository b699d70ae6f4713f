/*
 * Parameters for a cancelamento event on RECEPCAO_EVENTO; getId joins a fixed prefix, the access
 * key of the cancelled document and "01", so cancelamento must be set first.
 */
package br.com.rentetix.manifestosDocumentosFiscais.parametros;

import br.com.rentetix.notasfiscais.modelos.Cancelamento;

public class ParametrosCancelamento extends ParametrosServico {

    private Cancelamento cancelamento;
    /**
     * Only stored and returned here; nothing in this class reads it.
     */
    private Integer municipio;

    public ParametrosCancelamento() {
        super(TiposServicos.RECEPCAO_EVENTO);
    }

    public String getId() {
        return "ID110111" + cancelamento.getChaveAcesso() + "01";
    }

    public Integer getMunicipio() {
        return municipio;
    }

    public void setMunicipio(Integer municipio) {
        this.municipio = municipio;
    }

    public Cancelamento getCancelamento() {
        return cancelamento;
    }

    public void setCancelamento(Cancelamento cancelamento) {
        this.cancelamento = cancelamento;
    }
}
