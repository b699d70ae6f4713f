/*
 * Serializable grade variant of a product that implements ProdutoGrade. It holds a code, up to
 * three attribute codes with their display texts, three grade display texts and a sale price. All
 * values are Strings with plain accessors and no validation or parsing, so the price stays text,
 * such as the default "0.00".
 */
package com.soldanex.orders.produtos;

import br.com.soldanex.produtos.ProdutoGrade;

import java.io.Serializable;

public class BNProdutoGrade implements ProdutoGrade, Serializable
{
    /**
     * Defaults to "0", so a variant that was built but never filled still returns a non-null code
     * through getCODIGO, the only accessor marked as overriding ProdutoGrade.
     */
    private String CODIGO = "0";

    /**
     * Display texts for grade slots 1 to 3, each defaulting to empty.
     */
    private String GRADE1_EXIBICAO = "";
    private String GRADE2_EXIBICAO = "";
    private String GRADE3_EXIBICAO = "";

    /**
     * Attribute codes default to "0" while the matching *_EXIBICAO texts default to empty. A code
     * and its display text are set separately, and nothing here keeps them in step.
     */
    private String ATRIBUTO1 = "0";
    private String ATRIBUTO2 = "0";
    private String ATRIBUTO3 = "0";

    private String ATRIBUTO1_EXIBICAO = "";
    private String ATRIBUTO2_EXIBICAO = "";
    private String ATRIBUTO3_EXIBICAO = "";

    /**
     * The price is stored as a decimal string, so callers that parse it must accept the "0.00"
     * default.
     */
    private String PRECO_VENDA = "0.00";

    @Override
    public String getCODIGO()
    {
        return CODIGO;
    }

    public void setCODIGO(String CODIGO)
    {
        this.CODIGO = CODIGO;
    }

    public String getATRIBUTO1()
    {
        return ATRIBUTO1;
    }

    public void setATRIBUTO1(String ATRIBUTO1)
    {
        this.ATRIBUTO1 = ATRIBUTO1;
    }

    public String getATRIBUTO2()
    {
        return ATRIBUTO2;
    }

    public void setATRIBUTO2(String ATRIBUTO2)
    {
        this.ATRIBUTO2 = ATRIBUTO2;
    }

    public String getATRIBUTO3()
    {
        return ATRIBUTO3;
    }

    public void setATRIBUTO3(String ATRIBUTO3)
    {
        this.ATRIBUTO3 = ATRIBUTO3;
    }

    public String getPRECO_VENDA()
    {
        return PRECO_VENDA;
    }

    public void setPRECO_VENDA(String PRECO_VENDA)
    {
        this.PRECO_VENDA = PRECO_VENDA;
    }

    public String getATRIBUTO1_EXIBICAO()
    {
        return ATRIBUTO1_EXIBICAO;
    }

    public void setATRIBUTO1_EXIBICAO(String ATRIBUTO1_EXIBICAO)
    {
        this.ATRIBUTO1_EXIBICAO = ATRIBUTO1_EXIBICAO;
    }

    public String getATRIBUTO2_EXIBICAO()
    {
        return ATRIBUTO2_EXIBICAO;
    }

    public void setATRIBUTO2_EXIBICAO(String ATRIBUTO2_EXIBICAO)
    {
        this.ATRIBUTO2_EXIBICAO = ATRIBUTO2_EXIBICAO;
    }

    public String getATRIBUTO3_EXIBICAO()
    {
        return ATRIBUTO3_EXIBICAO;
    }

    public void setATRIBUTO3_EXIBICAO(String ATRIBUTO3_EXIBICAO)
    {
        this.ATRIBUTO3_EXIBICAO = ATRIBUTO3_EXIBICAO;
    }

    public String getGRADE3_EXIBICAO()
    {
        return GRADE3_EXIBICAO;
    }

    public void setGRADE3_EXIBICAO(String GRADE3_EXIBICAO)
    {
        this.GRADE3_EXIBICAO = GRADE3_EXIBICAO;
    }

    public String getGRADE2_EXIBICAO()
    {
        return GRADE2_EXIBICAO;
    }

    public void setGRADE2_EXIBICAO(String GRADE2_EXIBICAO)
    {
        this.GRADE2_EXIBICAO = GRADE2_EXIBICAO;
    }

    public String getGRADE1_EXIBICAO()
    {
        return GRADE1_EXIBICAO;
    }

    public void setGRADE1_EXIBICAO(String GRADE1_EXIBICAO)
    {
        this.GRADE1_EXIBICAO = GRADE1_EXIBICAO;
    }
}
