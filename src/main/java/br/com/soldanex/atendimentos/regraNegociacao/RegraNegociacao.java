/*
 * Negotiation rule: a code, a type, a value, and the parameters that must match for it to apply.
 */
package br.com.soldanex.atendimentos.regraNegociacao;

import br.com.soldanex.tributacao.HasCodigo;

import java.util.List;

public interface RegraNegociacao extends HasCodigo {

    List<? extends RegraNegociacaoParametro> getPARAMETROS();

    String getTIPO();

    String getVALOR();

}
