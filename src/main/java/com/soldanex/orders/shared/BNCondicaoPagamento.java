/*
 * Holds NOME, VALOR_MINIMO, CODIGO_DAUERADM and a list of BNCondicaoPagamentoParcela entries.
 * getNOME(Context) treats NOME as a string resource name and falls back to the raw value.
 */
package com.soldanex.orders.shared;

import android.content.Context;

import java.util.ArrayList;

public class BNCondicaoPagamento extends BNBase {
    private String NOME = "";
    private String VALOR_MINIMO = "";
    private String CODIGO_DAUERADM = "";
    /**
     * The list starts empty. The getter returns this same list and the setter stores the caller's
     * list, so changes made through either one are shared.
     */
    private ArrayList<BNCondicaoPagamentoParcela> PARCELAS = new ArrayList<>();

    /**
     * Looks up a string resource named NOME in the app package. When no such resource exists,
     * getIdentifier returns 0 and getString(0) throws, and the catch then returns NOME unchanged.
     * For example, NOME "xyz" with no matching resource yields "xyz".
     */
    public String getNOME(Context context) {
        try {
            return context.getString(context.getResources().getIdentifier(NOME, "string", context.getPackageName()));
        } catch (Exception e) {
            return NOME;
        }
    }

    public String getNOME() {
        return NOME;
    }

    public void setNOME(String value) {
        this.NOME = value;
    }

    public String getVALOR_MINIMO() {
        return VALOR_MINIMO;
    }

    public void setVALOR_MINIMO(String value) {
        this.VALOR_MINIMO = value;
    }

    public String getCODIGO_DAUERADM() {
        return CODIGO_DAUERADM;
    }

    public void setCODIGO_DAUERADM(String value) {
        this.CODIGO_DAUERADM = value;
    }

    public ArrayList<BNCondicaoPagamentoParcela> getPARCELAS() {
        return PARCELAS;
    }

    public void setPARCELAS(ArrayList<BNCondicaoPagamentoParcela> value) {
        this.PARCELAS = value;
    }
}
