/*
 * Holds one product category as string-coded fields with plain getters and setters, alongside
 * static code values for its type and for its medicine document-control mode. The setters store
 * any string without checking it against those codes, and TOTAL_PRODUTOS is the only numeric
 * field.
 */
package com.soldanex.orders.produtos;

import com.soldanex.orders.shared.BNBase;

public class BNCategoria extends BNBase
{
    private String CATEGORIA_PAI = "0";
    /**
     * Defaults to "0", the same value as tipoOutros, so a category whose type was never set reads
     * as that type.
     */
    private String TIPO = "0";
    private String NOME = "";
    /**
     * Stored as text with a default of "0"; nothing here parses it, so it keeps whatever format
     * the setter receives.
     */
    private String MARGEM_VENDA = "0";
    private int TOTAL_PRODUTOS = 0;
    private String POSSUI_SUBCATEGORIAS = "N";// N = NÃO POSSUI OU S = CASO POSSUA
    /**
     * The default "3" equals controlePermiteVenda.
     */
    private String MEDICAMENTO_CONTROLE_DOCUMENTOS = "3"; //1 - PROIBIDO VENDA  2 - PARA VENDA + AVISO  3 - PARA VENDA  ESSENCIAL APENAS PRA CATEGORIA DE MEDICAMENTO

    /**
     * These are code values for TIPO (tipoOutros, tipoMedicamento) and for
     * MEDICAMENTO_CONTROLE_DOCUMENTOS (the three controle* values). Because they are String
     * objects, compare them with equals rather than ==.
     */
    public static String tipoOutros = "0";
    public static String tipoMedicamento = "2";
    public static String controleProibidoVenda = "1";
    public static String controlePermiteVendaAlertar = "2";
    public static String controlePermiteVenda = "3";

    public String getCATEGORIA_PAI()
    {
        return CATEGORIA_PAI;
    }

    public void setCATEGORIA_PAI(String CATEGORIA_PAI)
    {
        this.CATEGORIA_PAI = CATEGORIA_PAI;
    }

    public String getTIPO()
    {
        return TIPO;
    }

    public void setTIPO(String TIPO)
    {
        this.TIPO = TIPO;
    }

    public String getNOME()
    {
        return NOME;
    }

    public void setNOME(String NOME)
    {
        this.NOME = NOME;
    }

    public int getTOTAL_PRODUTOS()
    {
        return TOTAL_PRODUTOS;
    }

    public void setTOTAL_PRODUTOS(int TOTAL_PRODUTOS)
    {
        this.TOTAL_PRODUTOS = TOTAL_PRODUTOS;
    }

    public String getPOSSUI_SUBCATEGORIAS()
    {
        return POSSUI_SUBCATEGORIAS;
    }

    public void setPOSSUI_SUBCATEGORIAS(String POSSUI_SUBCATEGORIAS)
    {
        this.POSSUI_SUBCATEGORIAS = POSSUI_SUBCATEGORIAS;
    }

    public String getMARGEM_VENDA()
    {
        return MARGEM_VENDA;
    }

    public void setMARGEM_VENDA(String MARGEM_VENDA)
    {
        this.MARGEM_VENDA = MARGEM_VENDA;
    }

    public String getMEDICAMENTO_CONTROLE_DOCUMENTOS()
    {
        return MEDICAMENTO_CONTROLE_DOCUMENTOS;
    }

    public void setMEDICAMENTO_CONTROLE_DOCUMENTOS(String MEDICAMENTO_CONTROLE_DOCUMENTOS)
    {
        this.MEDICAMENTO_CONTROLE_DOCUMENTOS = MEDICAMENTO_CONTROLE_DOCUMENTOS;
    }
}
