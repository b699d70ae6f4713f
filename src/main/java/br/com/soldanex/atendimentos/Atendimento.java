package br.com.soldanex.atendimentos;

import java.util.List;

/**
 * Visão de um atendimento (venda/pedido) usada pelas regras do core
 */
public interface Atendimento {

    String getCLIENTE();

    String getVENDEDOR();

    /**
     * Amounts are strings, parsed into BigDecimalEx by the rules.
     */
    String getTOTAL_PRODUTOS();

    String getTOTAL_DESCONTO_VALOR();

    String getTOTAL_ACRESCIMO_VALOR();

    String getFRETE_VALOR();

    List<? extends AtendimentoItem> getITENS();

    List<? extends AtendimentoPagamento> getPAGAMENTOS();

}
