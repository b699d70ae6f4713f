/*
 * Serializable parameter row of a pricing rule, with plain accessors only. It holds string codes
 * that tie it to a pricing and a rule, a search code, a numeric start and end limit and an integer
 * priority.
 */
package com.soldanex.orders.produtos;

import java.io.Serializable;

public class BNRegraPrecificacaoParametros implements Serializable
{
    /**
     * No field has an initializer, so the strings start null and the numbers start at zero.
     * Nothing here checks that LIMITE_INICIAL does not exceed LIMITE_FINAL.
     */
    private String CODIGO_PRECIFICACAO;
    private String CODIGO_REGRA;
    private String CODIGO_BUSCA;
    private double LIMITE_INICIAL;
    private double LIMITE_FINAL;
    /**
     * Unlike the String PRIORIDADE of BNRegraPrecificacao, this priority is an int.
     */
    private int PRIORIDADE;

    public String getCODIGO_PRECIFICACAO()
    {
        return CODIGO_PRECIFICACAO;
    }

    public void setCODIGO_PRECIFICACAO(String CODIGO_PRECIFICACAO)
    {
        this.CODIGO_PRECIFICACAO = CODIGO_PRECIFICACAO;
    }

    public String getCODIGO_REGRA()
    {
        return CODIGO_REGRA;
    }

    public void setCODIGO_REGRA(String CODIGO_REGRA)
    {
        this.CODIGO_REGRA = CODIGO_REGRA;
    }

    public String getCODIGO_BUSCA()
    {
        return CODIGO_BUSCA;
    }

    public void setCODIGO_BUSCA(String CODIGO_BUSCA)
    {
        this.CODIGO_BUSCA = CODIGO_BUSCA;
    }

    public double getLIMITE_INICIAL()
    {
        return LIMITE_INICIAL;
    }

    public void setLIMITE_INICIAL(double LIMITE_INICIAL)
    {
        this.LIMITE_INICIAL = LIMITE_INICIAL;
    }

    public double getLIMITE_FINAL()
    {
        return LIMITE_FINAL;
    }

    public void setLIMITE_FINAL(double LIMITE_FINAL)
    {
        this.LIMITE_FINAL = LIMITE_FINAL;
    }

    public int getPRIORIDADE()
    {
        return PRIORIDADE;
    }

    public void setPRIORIDADE(int PRIORIDADE)
    {
        this.PRIORIDADE = PRIORIDADE;
    }

}
