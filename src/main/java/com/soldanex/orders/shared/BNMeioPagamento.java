/*
 * Holds NOME, TIPO, OBSERVACAO, CARTAO_TIPO, CARTAO_BANDEIRA, TIPO_TAXA and a BigDecimalEx
 * VALOR_TAXA on top of BNBase. NOME can be read raw, or through getNOME(Context) it is resolved as
 * a string resource name with the raw value as fallback.
 */
package com.soldanex.orders.shared;

import android.content.Context;

import br.com.soldanex.utils.BigDecimalEx;

public class BNMeioPagamento extends BNBase {
    private String NOME = "";
    private String TIPO = "";
    private String OBSERVACAO = "";
    private String CARTAO_TIPO = "";
    private String CARTAO_BANDEIRA = "";
    /**
     * TIPO_TAXA is a string kept separate from VALOR_TAXA; nothing in this class combines them.
     */
    private String TIPO_TAXA = "";
    /**
     * VALOR_TAXA starts as a new BigDecimalEx instead of null, so getVALOR_TAXA returns an object
     * until setVALOR_TAXA stores something else.
     */
    private BigDecimalEx VALOR_TAXA = new BigDecimalEx();

    public String getNOME() {
        return NOME;
    }

    public void setNOME(String value) {
        this.NOME = value;
    }

    /**
     * Uses the same lookup as BNCondicaoPagamento.getNOME(Context). A missing resource gives
     * identifier 0, getString then throws, and the catch returns NOME as stored.
     */
    public String getNOME(Context context) {
        try {
            return context.getString(context.getResources().getIdentifier(NOME, "string", context.getPackageName()));
        } catch (Exception e) {
            return NOME;
        }
    }

    public String getTIPO() {
        return TIPO;
    }

    public void setTIPO(String value) {
        this.TIPO = value;
    }

    public String getOBSERVACAO() {
        return OBSERVACAO;
    }

    public void setOBSERVACAO(String value) {
        this.OBSERVACAO = value;
    }

    public String getCARTAO_TIPO() {
        return CARTAO_TIPO;
    }

    public void setCARTAO_TIPO(String value) {
        this.CARTAO_TIPO = value;
    }

    public String getCARTAO_BANDEIRA() {
        return CARTAO_BANDEIRA;
    }

    public void setCARTAO_BANDEIRA(String value) {
        this.CARTAO_BANDEIRA = value;
    }

    public String getTIPO_TAXA() {
        return TIPO_TAXA;
    }

    public void setTIPO_TAXA(String value) {
        this.TIPO_TAXA = value;
    }

    public BigDecimalEx getVALOR_TAXA() {
        return VALOR_TAXA;
    }

    public void setVALOR_TAXA(BigDecimalEx value) {
        this.VALOR_TAXA = value;
    }
}
