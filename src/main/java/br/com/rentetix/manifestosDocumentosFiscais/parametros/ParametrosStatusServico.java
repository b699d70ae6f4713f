/*
 * Parameters for STATUS_SERVICO, adding nothing to the inherited settings.
 */
package br.com.rentetix.manifestosDocumentosFiscais.parametros;

public class ParametrosStatusServico extends ParametrosServico {

    public ParametrosStatusServico() {
        super(TiposServicos.STATUS_SERVICO);
    }
}
