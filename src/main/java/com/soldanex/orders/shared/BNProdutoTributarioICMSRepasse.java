/*
 * Holds retained ST and FCP ST figures, a base, a rate and a value for each, plus
 * VALOR_SUBSTITUTO, as strings read through ProdutoTributarioICMSRepasse. It implements
 * Serializable directly instead of extending BNBase like the other classes in this package. With
 * no serialVersionUID declared, Java computes one from the class shape, so adding, removing or
 * renaming a field changes it.
 */
package com.soldanex.orders.shared;

import br.com.soldanex.produtos.ProdutoTributarioICMSRepasse;

import java.io.Serializable;

public class BNProdutoTributarioICMSRepasse implements Serializable, ProdutoTributarioICMSRepasse {

    /**
     * Every field defaults to "0.00", so a fresh instance reads as zero retained amounts and each
     * field parses as a number until a setter stores something else.
     */
    private String ST_RETIDO_BASE = "0.00";
    private String ST_RETIDO_VALOR = "0.00";
    private String ST_RETIDO_ALIQUOTA = "0.00";
    private String FCP_ST_RETIDO_BASE = "0.00";
    private String FCP_ST_RETIDO_ALIQUOTA = "0.00";
    private String FCP_ST_RETIDO_VALOR = "0.00";
    private String VALOR_SUBSTITUTO = "0.00";

    @Override
    public String getST_RETIDO_BASE() {
        return ST_RETIDO_BASE;
    }

    public void setST_RETIDO_BASE(String valor) {
        ST_RETIDO_BASE = valor;
    }

    @Override
    public String getST_RETIDO_VALOR() {
        return ST_RETIDO_VALOR;
    }

    public void setST_RETIDO_VALOR(String valor) {
        ST_RETIDO_VALOR = valor;
    }

    @Override
    public String getST_RETIDO_ALIQUOTA() {
        return ST_RETIDO_ALIQUOTA;
    }

    public void setST_RETIDO_ALIQUOTA(String valor) {
        ST_RETIDO_ALIQUOTA = valor;
    }

    @Override
    public String getFCP_ST_RETIDO_BASE() {
        return FCP_ST_RETIDO_BASE;
    }

    public void setFCP_ST_RETIDO_BASE(String valor) {
        FCP_ST_RETIDO_BASE = valor;
    }

    @Override
    public String getFCP_ST_RETIDO_ALIQUOTA() {
        return FCP_ST_RETIDO_ALIQUOTA;
    }

    public void setFCP_ST_RETIDO_ALIQUOTA(String valor) {
        FCP_ST_RETIDO_ALIQUOTA = valor;
    }

    @Override
    public String getFCP_ST_RETIDO_VALOR() {
        return FCP_ST_RETIDO_VALOR;
    }

    public void setFCP_ST_RETIDO_VALOR(String valor) {
        FCP_ST_RETIDO_VALOR = valor;
    }

    @Override
    public String getVALOR_SUBSTITUTO() { return VALOR_SUBSTITUTO; }

    public void setVALOR_SUBSTITUTO(String valor) { VALOR_SUBSTITUTO = valor; }
}
