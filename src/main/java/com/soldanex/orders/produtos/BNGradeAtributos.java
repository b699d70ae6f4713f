/*
 * Serializable grade attribute holding a code, a name and its list of BNGradeAtributosOpcoes
 * choices.
 */
package com.soldanex.orders.produtos;

import java.io.Serializable;
import java.util.ArrayList;

public class BNGradeAtributos implements Serializable
{
    private String CODIGO = "";
    private String NOME = "";
    private ArrayList<BNGradeAtributosOpcoes> OPCOES = new ArrayList<>();

    public String getCODIGO()
    {
        return CODIGO;
    }

    public void setCODIGO(String CODIGO)
    {
        this.CODIGO = CODIGO;
    }

    public String getNOME()
    {
        return NOME;
    }

    public void setNOME(String NOME)
    {
        this.NOME = NOME;
    }

    /**
     * Returns the stored list itself, so changes made through it alter this attribute; setOPCOES
     * likewise keeps the caller's list reference.
     */
    public ArrayList<BNGradeAtributosOpcoes> getOPCOES()
    {
        return OPCOES;
    }

    public void setOPCOES(ArrayList<BNGradeAtributosOpcoes> OPCOES)
    {
        this.OPCOES = OPCOES;
    }

}
