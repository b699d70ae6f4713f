/*
 * Mutable, serializable bean for one CFOP entry: code, description, fiscal operation, operation
 * and movement types, and "S"/"N" flags for ICMS, ICMS ST, IPI and adding to the note total. Every
 * field starts non-null, so getters return "" or a flag default until a setter replaces it. Only
 * getTIPO_MOVIMENTACAO transforms its value on read; the other accessors pass values through.
 * MovimentacaoUtils keeps a shared static list of these objects.
 */
package br.com.soldanex.tributacao;

import java.io.Serializable;

public class CFOP implements Serializable
{
    private String CODIGO = "";
    private String DESCRICAO = "";    
    /**
     * Empty by default, unlike MovimentacaoValores, whose OPERACAO_FISCAL starts as the VENDA code
     * "1".
     */
    private String OPERACAO_FISCAL  = "";
    /**
     * Flag defaults: ICMS, IPI and SOMAR_TOTAL_NOTA start as "S"; FABRICACAO_PROPRIA and the other
     * ICMS flags start as "N".
     */
    private String FABRICACAO_PROPRIA = "N";
    private String ICMS = "S";
    private String ICMS_SIMPLES_NACIONAL_NAO_TRIBUTADO = "N";
    private String ICMS_SIMPLES_ESTADUAL_PESSOA_FISICA = "N";
    private String ICMS_ST = "N";
    private String ICMS_ST_RETIDO_ANTERIORMENTE = "N";
    private String IPI = "S";
    /**
     * The PIS and COFINS CSTs have no default code and start empty.
     */
    private String PIS_CST = "";
    private String COFINS_CST = "";
    private String SOMAR_TOTAL_NOTA = "S";
    private String OBSERVACAO_PADRAO = "";
    /**
     * Unlike the flags above, this starts as an empty string rather than "S" or "N".
     */
    private String FORA_ESTABELECIMENTO = "";
    private String TIPO_OPERACAO = "";
    /**
     * May hold the numeric form "1"/"2" or the letter form; the getter normalizes the numeric
     * form.
     */
    private String TIPO_MOVIMENTACAO = "";
    private String FINALIDADE_EMISSAO = "";

    public String getFINALIDADE_EMISSAO()
    {
        return FINALIDADE_EMISSAO;
    }

    /**
     * Setters store the value as given, without validation; a null replaces the non-null default.
     */
    public void setFINALIDADE_EMISSAO(String valor)
    {
        this.FINALIDADE_EMISSAO = valor;
    }
    
    /**
     * Returned as stored; MovimentacaoUtils.TipoOperacao.getUsandoCodigo turns it into the enum,
     * but it needs an exact match such as "10", not "010".
     */
    public String getTIPO_OPERACAO()
    {
        return TIPO_OPERACAO;
    }

    public void setTIPO_OPERACAO(String valor)
    {
        this.TIPO_OPERACAO = valor;
    }

    /**
     * Maps "1" to "E" and "2" to "S". Any other value, such as the default "" or an already
     * converted "E", comes back unchanged, so callers always see the letter form for those two
     * codes.
     */
    public String getTIPO_MOVIMENTACAO()
    {
        if (TIPO_MOVIMENTACAO.equals("1")) return "E";
        if (TIPO_MOVIMENTACAO.equals("2")) return "S";
        return TIPO_MOVIMENTACAO;
    }

    /**
     * Must not receive null: the getter calls equals on the stored value and would throw
     * NullPointerException.
     */
    public void setTIPO_MOVIMENTACAO(String valor)
    {
        this.TIPO_MOVIMENTACAO = valor;
    }
    
    public String getCODIGO()
    {
        return CODIGO;
    }

    public void setCODIGO(String valor)
    {
        this.CODIGO = valor;
    }

    public String getDESCRICAO()
    {
        return DESCRICAO;
    }

    public void setDESCRICAO(String valor)
    {
        this.DESCRICAO = valor;
    }

    /**
     * Raw code; MovimentacaoUtils.OperacoesFiscais.getUsandoCodigo maps "4" to DEVOLUCAO, and it
     * returns null for the default "" or an unknown code.
     */
    public String getOPERACAO_FISCAL()
    {
        return OPERACAO_FISCAL;
    }

    public void setOPERACAO_FISCAL(String valor)
    {
        this.OPERACAO_FISCAL = valor;
    }

    public String getFABRICACAO_PROPRIA()
    {
        return FABRICACAO_PROPRIA;
    }

    public void setFABRICACAO_PROPRIA(String valor)
    {
        this.FABRICACAO_PROPRIA = valor;
    }
    
    /**
     * Returns "S" until changed; any string set is returned as is, not only "S" or "N".
     */
    public String getICMS()
    {
        return ICMS;
    }

    public void setICMS(String valor)
    {
        this.ICMS = valor;
    }

    public String getICMS_SIMPLES_NACIONAL_NAO_TRIBUTADO()
    {
        return ICMS_SIMPLES_NACIONAL_NAO_TRIBUTADO;
    }

    public void setICMS_SIMPLES_NACIONAL_NAO_TRIBUTADO(String valor)
    {
        this.ICMS_SIMPLES_NACIONAL_NAO_TRIBUTADO = valor;
    }

    public String getICMS_SIMPLES_ESTADUAL_PESSOA_FISICA()
    {
        return ICMS_SIMPLES_ESTADUAL_PESSOA_FISICA;
    }

    public void setICMS_SIMPLES_ESTADUAL_PESSOA_FISICA(String valor)
    {
        this.ICMS_SIMPLES_ESTADUAL_PESSOA_FISICA = valor;
    }
    
    public String getICMS_ST()
    {
        return ICMS_ST;
    }

    public void setICMS_ST(String valor)
    {
        this.ICMS_ST = valor;
    }

    public String getICMS_ST_RETIDO_ANTERIORMENTE()
    {
        return ICMS_ST_RETIDO_ANTERIORMENTE;
    }

    public void setICMS_ST_RETIDO_ANTERIORMENTE(String valor)
    {
        this.ICMS_ST_RETIDO_ANTERIORMENTE = valor;
    }

    public String getIPI()
    {
        return IPI;
    }

    public void setIPI(String valor)
    {
        this.IPI = valor;
    }

    public String getPIS_CST()
    {
        return PIS_CST;
    }

    public void setPIS_CST(String valor)
    {
        this.PIS_CST = valor;
    }

    public String getCOFINS_CST()
    {
        return COFINS_CST;
    }

    public void setCOFINS_CST(String valor)
    {
        this.COFINS_CST = valor;
    }

    /**
     * Defaults to "S"; only a setter call turns it off.
     */
    public String getSOMAR_TOTAL_NOTA()
    {
        return SOMAR_TOTAL_NOTA;
    }

    public void setSOMAR_TOTAL_NOTA(String valor)
    {
        this.SOMAR_TOTAL_NOTA = valor;
    }

    public String getOBSERVACAO_PADRAO()
    {
        return OBSERVACAO_PADRAO;
    }

    public void setOBSERVACAO_PADRAO(String valor)
    {
        this.OBSERVACAO_PADRAO = valor;
    }

    public String getFORA_ESTABELECIMENTO()
    {
        return FORA_ESTABELECIMENTO;
    }

    public void setFORA_ESTABELECIMENTO(String valor)
    {
        this.FORA_ESTABELECIMENTO = valor;
    }
}
