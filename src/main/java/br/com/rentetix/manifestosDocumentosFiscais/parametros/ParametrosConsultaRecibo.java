/*
 * Parameters for CONSULTA_RECIBO: a receipt number and a municipio code on top of the inherited
 * service settings.
 */
package br.com.rentetix.manifestosDocumentosFiscais.parametros;

public class ParametrosConsultaRecibo extends ParametrosServico {

    private Integer municipio;

    /**
     * Kept as text, so any leading zeros in the receipt number survive.
     */
    private String numeroRecibo;

    public ParametrosConsultaRecibo() {
        super(TiposServicos.CONSULTA_RECIBO);
    }

    public String getNumeroRecibo() {
        return numeroRecibo;
    }

    public void setNumeroRecibo(String numeroRecibo) {
        this.numeroRecibo = numeroRecibo;
    }

    public Integer getMunicipio() {
        return municipio;
    }

    public void setMunicipio(Integer municipio) {
        this.municipio = municipio;
    }
}
