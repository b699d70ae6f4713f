/*
 * A commission rule: a percentage plus the parameters an item must satisfy.
 */
package br.com.soldanex.atendimentos;

import br.com.soldanex.tributacao.HasCodigo;

import java.util.List;

public interface RegraComissionamento extends HasCodigo {

    /** percentual de comissão */
    String getVALOR();

    List<? extends RegraComissionamentoParametro> getPARAMETROS();

}
