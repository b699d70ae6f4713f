/*
 * Request parameters for TiposServicos.CONSULTA. The constructor fixes that type in
 * ParametrosServico, and callers fill in the access key and a numeric municipio code through the
 * setters.
 */
package br.com.rentetix.manifestosDocumentosFiscais.parametros;

public class ParametrosConsulta extends ParametrosServico {

    private String chaveAcesso;
    private Integer municipio;

    public ParametrosConsulta() {
        super(TiposServicos.CONSULTA);
    }

    public String getChaveAcesso() {
        return chaveAcesso;
    }

    public void setChaveAcesso(String chaveAcesso) {
        this.chaveAcesso = chaveAcesso;
    }

    public Integer getMunicipio() {
        return municipio;
    }

    public void setMunicipio(Integer municipio) {
        this.municipio = municipio;
    }
}
