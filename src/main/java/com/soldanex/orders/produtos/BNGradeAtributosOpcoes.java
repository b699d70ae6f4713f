/*
 * Serializable option of a grade attribute, holding a code and a name that both default to empty
 * strings.
 */
package com.soldanex.orders.produtos;

import java.io.Serializable;

public class BNGradeAtributosOpcoes implements Serializable
{
    private String CODIGO = "";
    private String NOME = "";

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


}
