/*
 * Exposes an order item as string fields to the pricing, commission and apportionment code. Most
 * fields have setters, so those rules write their results back into the item.
 */
package br.com.soldanex.atendimentos;

import br.com.soldanex.atendimentos.regraNegociacao.RegraNegociacao;
import br.com.soldanex.produtos.Produto;

/**
 * Visão de um item do atendimento: lido e alterado pelas regras de negociação, de comissão e pelo rateio
 */
public interface AtendimentoItem {

    Produto getDADOS_PRODUTO();

    String getQUANTIDADE();

    String getVALOR_UNITARIO();

    void setVALOR_UNITARIO(String valor);

    String getREGRA_PRECIFICACAO();

    void setREGRA_PRECIFICACAO(String valor);

    String getDESCONTO_PERCENTUAL();

    void setDESCONTO_PERCENTUAL(String valor);

    String getDESCONTO_VALOR();

    void setDESCONTO_VALOR(String valor);

    String getACRESCIMO_PERCENTUAL();

    void setACRESCIMO_PERCENTUAL(String valor);

    String getACRESCIMO_VALOR();

    void setACRESCIMO_VALOR(String valor);

    /**
     * This is the base for the item's apportionment share and for its commission. An item at zero
     * or below gets no share.
     */
    String getVALOR_TOTAL();

    void setVALOR_TOTAL(String valor);

    String getDESCONTO_MAXIMO();

    void setDESCONTO_MAXIMO(String valor);

    /**
     * calcularRateioAtendimento writes this as the item's share of the product total times 100,
     * rounded to four places.
     */
    String getPERCENTUAL_RATEIO();

    void setPERCENTUAL_RATEIO(String valor);

    /**
     * The apportionment writes this, and calcularComissaoVendedor subtracts it when computing the
     * net value.
     */
    String getDESCONTO_TOTALIZACAO();

    void setDESCONTO_TOTALIZACAO(String valor);

    String getACRESCIMO_TOTALIZACAO();

    void setACRESCIMO_TOTALIZACAO(String valor);

    String getFRETE();

    void setFRETE(String valor);

    String getSEGURO();

    void setSEGURO(String valor);

    String getOPERACAO_FISCAL();

    void setOPERACAO_FISCAL(String valor);

    /**
     * calcularComissaoVendedor sets this to the matching rule's code, or to empty text with a zero
     * value when no rule matches.
     */
    String getCOMISSAO_REGRA();

    void setCOMISSAO_REGRA(String valor);

    String getCOMISSAO_VALOR();

    void setCOMISSAO_VALOR(String valor);

    String getVALOR_IPI();

    String getVALOR_ICMS_ST();

    String getVALOR_FCP_ST();

    RegraNegociacao getDADOS_REGRA_PRECIFICACAO();

    void setDADOS_REGRA_PRECIFICACAO(RegraNegociacao regraNegociacao);

}
