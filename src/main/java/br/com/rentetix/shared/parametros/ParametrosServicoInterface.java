/*
 * Contract for the settings every service call carries: document model, environment, Sefaz type,
 * state, issue mode and service type. ValidadorParametrosServico checks four of these: the model,
 * environment, state and issue mode.
 */
package br.com.rentetix.shared.parametros;

import br.com.rentetix.notasfiscais.modelos.Estados;
import br.com.rentetix.notasfiscais.modelos.FormasEmissao;
import br.com.rentetix.notasfiscais.modelos.ModelosNotaFiscal;
import br.com.rentetix.notasfiscais.parametros.TiposSefaz;

public interface ParametrosServicoInterface {
    ModelosNotaFiscal getModeloNotaFiscal();

    Ambientes getAmbiente();

    TiposSefaz getTipoSefaz();

    Estados getEstado();

    FormasEmissao getFormaEmissao();

    TiposServicosInterface getTipoServico();
}
