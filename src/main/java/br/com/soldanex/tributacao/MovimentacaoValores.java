/*
 * Mutable holder of the values for one movement line: unit value, quantity, discount, surcharge,
 * freight, direct cost, closing discount and apportionment percentage, plus fiscal operation and
 * CFOP codes. Amount fields start as new BigDecimalEx instances, quantity as BigDecimalEx.um, the
 * operation as VENDA's code "1" and CFOP as null. Every constructor routes through the
 * two-argument form, which only calls the setters, and nothing is computed here.
 */
package br.com.soldanex.tributacao;

import br.com.soldanex.utils.BigDecimalEx;

public class MovimentacaoValores 
{
    private BigDecimalEx VALOR_UNITARIO = new BigDecimalEx();
    /**
     * Defaults to BigDecimalEx.um, so the one-argument constructor means a quantity of one.
     */
    private BigDecimalEx QUANTIDADE = BigDecimalEx.um;
    private BigDecimalEx DESCONTO = new BigDecimalEx();
    private BigDecimalEx ACRESCIMO = new BigDecimalEx();
    private BigDecimalEx FRETE = new BigDecimalEx();
    private BigDecimalEx CUSTO_DIRETO = new BigDecimalEx();
    private BigDecimalEx DESCONTO_FINALIZACAO = new BigDecimalEx();
    private BigDecimalEx PERCENTUAL_RATEIO = new BigDecimalEx();
    /**
     * Defaults to OperacoesFiscais.VENDA's code "1"; since it is stored as a String,
     * OperacoesFiscais.getUsandoCodigo is needed to get the enum.
     */
    private String OPERACAO_FISCAL = MovimentacaoUtils.OperacoesFiscais.VENDA.getValue();
    /**
     * Null until set, unlike CFOP.getCODIGO, which starts empty, so readers must handle null.
     */
    private String CFOP = null;
    
    /**
     * Stores both values through the setters as given, null included, with no check on sign or
     * scale.
     */
    public MovimentacaoValores(BigDecimalEx valorUnitario, BigDecimalEx quantidade)
    {
        setVALOR_UNITARIO(valorUnitario);
        setQUANTIDADE(quantidade);
    }    
    
    public MovimentacaoValores(BigDecimalEx valorUnitario)
    {
        this(valorUnitario, BigDecimalEx.um);
    }

    /**
     * Parses both strings with the BigDecimalEx String constructor; for example ("12.50", "3")
     * gives unit value 12.50 and quantity 3.
     */
    public MovimentacaoValores(String valorUnitario, String quantidade)
    {
        this(new BigDecimalEx(valorUnitario), new BigDecimalEx(quantidade));
    }

    public BigDecimalEx getPERCENTUAL_RATEIO()
    {
        return PERCENTUAL_RATEIO;
    }

    /**
     * Setters replace the stored reference, and getters return that same reference.
     */
    public void setPERCENTUAL_RATEIO(BigDecimalEx valor)
    {
        this.PERCENTUAL_RATEIO = valor;
    }    

    public BigDecimalEx getDESCONTO_FINALIZACAO()
    {
        return DESCONTO_FINALIZACAO;
    }

    public void setDESCONTO_FINALIZACAO(BigDecimalEx valor)
    {
        this.DESCONTO_FINALIZACAO = valor;
    }

    public String getCFOP()
    {
        return CFOP;
    }

    public void setCFOP(String valor)
    {
        this.CFOP = valor;
    }
    
    public BigDecimalEx getVALOR_UNITARIO()
    {
        return VALOR_UNITARIO;
    }

    public void setVALOR_UNITARIO(BigDecimalEx valor)
    {
        this.VALOR_UNITARIO = valor;
    }

    public BigDecimalEx getQUANTIDADE()
    {
        return QUANTIDADE;
    }

    public void setQUANTIDADE(BigDecimalEx valor)
    {
        this.QUANTIDADE = valor;
    }

    public BigDecimalEx getDESCONTO()
    {
        return DESCONTO;
    }

    public void setDESCONTO(BigDecimalEx valor)
    {
        this.DESCONTO = valor;
    }

    public BigDecimalEx getACRESCIMO()
    {
        return ACRESCIMO;
    }

    public void setACRESCIMO(BigDecimalEx valor)
    {
        this.ACRESCIMO = valor;
    }
    
    public String getOPERACAO_FISCAL()
    {
        return OPERACAO_FISCAL;
    }

    public void setOPERACAO_FISCAL(String valor)
    {
        this.OPERACAO_FISCAL = valor;
    }

    public BigDecimalEx getCUSTO_DIRETO()
    {
        return CUSTO_DIRETO;
    }

    public void setCUSTO_DIRETO(BigDecimalEx valor)
    {
        this.CUSTO_DIRETO = valor;
    }

    public BigDecimalEx getFRETE()
    {
        return FRETE;
    }

    public void setFRETE(BigDecimalEx valor)
    {
        this.FRETE = valor;
    }
}
