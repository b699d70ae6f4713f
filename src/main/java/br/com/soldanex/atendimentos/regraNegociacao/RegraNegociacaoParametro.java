/*
 * One condition of a rule: a type that selects the check, a main value, and two extra values that
 * some checks use.
 */
package br.com.soldanex.atendimentos.regraNegociacao;

import br.com.soldanex.tributacao.HasCodigo;

public interface RegraNegociacaoParametro extends HasCodigo {

    String getTIPO();

    String getVALOR();

    String getVALOR_ADICIONAL();

    String getVALOR_ADICIONAL2();

}
