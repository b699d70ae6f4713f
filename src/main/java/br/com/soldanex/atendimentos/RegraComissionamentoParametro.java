/*
 * One condition of a commission rule; TIPO selects how the values are compared.
 */
package br.com.soldanex.atendimentos;

import br.com.soldanex.tributacao.HasCodigo;

public interface RegraComissionamentoParametro extends HasCodigo {

    String getTIPO();

    String getVALOR();

    String getVALOR_ADICIONAL();

    String getVALOR_ADICIONAL2();

}
