/*
 * Pairs a KIT identifier with one PRODUTO, its QUANTIDADE and an attached BNProduto. No field has
 * an initializer, so each reads null until set.
 */
package com.soldanex.orders.shared;

import br.com.soldanex.utils.BigDecimalEx;

public class BNProdutoKit {

    private String KIT;
    private String PRODUTO;
    private BigDecimalEx QUANTIDADE;

    /**
     * DADOS_PRODUTO is set apart from PRODUTO; neither setter updates the other, so the two can
     * disagree.
     */
    private BNProduto DADOS_PRODUTO;

    public String getKIT() {
        return KIT;
    }

    public void setKIT(String valor) {
        KIT = valor;
    }

    public String getPRODUTO() {
        return PRODUTO;
    }

    public void setPRODUTO(String valor) {
        PRODUTO = valor;
    }

    public BigDecimalEx getQUANTIDADE() {
        return QUANTIDADE;
    }

    public void setQUANTIDADE(BigDecimalEx quantidade) {
        QUANTIDADE = quantidade;
    }

    public BNProduto getDADOS_PRODUTO() {
        return DADOS_PRODUTO;
    }

    public void setDADOS_PRODUTO(BNProduto produto) {
        DADOS_PRODUTO = produto;
    }
}
