/*
 * Represents one pricing rule: a type code taken from the char constants below, discount and
 * surcharge values kept as decimal strings, a priority, a price list to apply and a list of
 * BNRegraPrecificacaoParametros. compareTo orders rules by PRIORIDADE and then by VALOR_DESCONTO,
 * both parsed with BigDecimalEx. getDescontoMaximo works out a discount cap from the rule itself,
 * the seller in Configuracoes.instance, the client and permission 43. The DESCONTO_APLICADO flag
 * decides whether that cap can come from the rule's own percentage.
 */
package com.soldanex.orders.produtos;

import br.com.soldanex.utils.BigDecimalEx;

import com.soldanex.orders.componentes.PermissionChecker;
import com.soldanex.orders.configuracoes.Configuracoes;
import com.soldanex.orders.shared.BNPessoa;

import java.io.Serializable;
import java.util.ArrayList;

public class BNRegraPrecificacao implements Comparable<BNRegraPrecificacao>, Serializable
{

    /**
     * TIPO_DESCONTO is matched against these char codes. Its default ' ' equals none of them, so a
     * rule whose type was never set is never treated as tipoDescontoMaximo.
     */
    public static final char tipoDescontoObrigatorio = '2';
    public static final char tipoDescontoMaximo = '3';
    public static final char tipoAcrescimo = '4';
    public static final char tipoPrecoFixo = '5';
    public static final char tipoListaPrecoDesconto = '1';
    public static final char tipoListaPrecoAcrescimo = '6';


    private String CODIGO_REGRA = "0";

    private char TIPO_DESCONTO = ' ';
    /**
     * Amounts and percentages are strings defaulting to "0", so compareTo and getDescontoMaximo
     * hand BigDecimalEx a non-null value even for a fresh rule.
     */
    private String VALOR_DESCONTO = "0";
    private String PERCENTUAL_DESCONTO = "0";
    private String TOTAL_DESCONTO = "0";
    private String PERCENTUAL_ACRESCIMO = "0";
    private String TOTAL_ACRESCIMO = "0";


    private String VALOR_PRODUTO = "0";
    private ArrayList<BNRegraPrecificacaoParametros> PARAMETROS_DA_REGRA = new ArrayList<BNRegraPrecificacaoParametros>();
    private String PRIORIDADE = "0";
    private String DESCRICAO = "";
    private String LISTA_PRECO_APLICAR = "";
    private String INFORMACOES_ADICIONAIS = "";


    /**
     * getDescontoMaximo is the only method shown that reads this flag; when it is true, the rule's
     * own percentage is skipped and the seller or client cap is used instead.
     */
    private boolean DESCONTO_APLICADO = false;

    public BNRegraPrecificacao()
    {
        this.PARAMETROS_DA_REGRA = new ArrayList<>();
    }

    public String getCODIGO_REGRA()
    {
        return CODIGO_REGRA;
    }

    public void setCODIGO_REGRA(String code)
    {
        this.CODIGO_REGRA = code;
    }

    /**
     * Returns the live list, so additions made through it change this rule; the setter likewise
     * keeps the caller's list rather than a copy.
     */
    public ArrayList<BNRegraPrecificacaoParametros> getPARAMETROS_DA_REGRA()
    {
        return this.PARAMETROS_DA_REGRA;
    }

    public void setPARAMETROS_DA_REGRA(ArrayList<BNRegraPrecificacaoParametros> parametros)
    {
        this.PARAMETROS_DA_REGRA = parametros;
    }

    @Override
    public int compareTo(BNRegraPrecificacao regraPrecificacao)
    {
        final BigDecimalEx prioridade          = new BigDecimalEx(this.getPRIORIDADE());
        final BigDecimalEx prioridadeEncontrada = new BigDecimalEx(regraPrecificacao.getPRIORIDADE());

        // When menorQue holds for this rule's priority the result is 1, so an ascending sort
        // places this rule after the other; when maiorQue holds the rule comes first. Rules
        // therefore line up starting from the priority that maiorQue ranks highest.
        if (prioridade.menorQue(prioridadeEncontrada) == true) {
            return  1;
        }
        else if (prioridade.maiorQue(prioridadeEncontrada) == true) {
            return -1;
        }
        else
        {
            // Rules with equal priorities are ranked by VALOR_DESCONTO in the same direction, so
            // the discount only matters when the priorities tie.
            final BigDecimalEx desconto = new BigDecimalEx(this.getVALOR_DESCONTO());
            final BigDecimalEx descontoEncontrado = new BigDecimalEx(regraPrecificacao.getVALOR_DESCONTO());

            if (desconto.menorQue(descontoEncontrado) == true) {
                return  1;
            }
            else  if (desconto.maiorQue(descontoEncontrado) == true) {
                return -1;
            }
        }

        // Reached only when neither maiorQue nor menorQue holds for the priority or the discount,
        // so 0 means the two rules tie on both keys.
        return 0;
    }

    public String getVALOR_DESCONTO()
    {
        return VALOR_DESCONTO;
    }

    public void setVALOR_DESCONTO(String VALOR_DESCONTO)
    {
        this.VALOR_DESCONTO = VALOR_DESCONTO;
    }

    public String getPRIORIDADE()
    {
        return PRIORIDADE;
    }

    public void setPRIORIDADE(String PRIORIDADE)
    {
        this.PRIORIDADE = PRIORIDADE;
    }

    public String getTOTAL_DESCONTO()
    {
        return TOTAL_DESCONTO;
    }

    public void setTOTAL_DESCONTO(String TOTAL_DESCONTO)
    {
        this.TOTAL_DESCONTO = TOTAL_DESCONTO;
    }

    public String getVALOR_PRODUTO()
    {
        return VALOR_PRODUTO;
    }

    public void setVALOR_PRODUTO(String VALOR_PRODUTO)
    {
        this.VALOR_PRODUTO = VALOR_PRODUTO;
    }

    public String getTOTAL_ACRESCIMO()
    {
        return TOTAL_ACRESCIMO;
    }

    public void setTOTAL_ACRESCIMO(String TOTAL_ACRESCIMO)
    {
        this.TOTAL_ACRESCIMO = TOTAL_ACRESCIMO;
    }

    public String getPERCENTUAL_ACRESCIMO()
    {
        return PERCENTUAL_ACRESCIMO;
    }

    public void setPERCENTUAL_ACRESCIMO(String PERCENTUAL_ACRESCIMO)
    {
        this.PERCENTUAL_ACRESCIMO = PERCENTUAL_ACRESCIMO;
    }

    public String getDESCRICAO()
    {
        return DESCRICAO;
    }

    public void setDESCRICAO(String DESCRICAO)
    {
        this.DESCRICAO = DESCRICAO;
    }

    public BigDecimalEx getDescontoMaximo(BNPessoa cliente)
    {
        // A rule of type tipoDescontoMaximo that has not yet been applied supplies its own
        // PERCENTUAL_DESCONTO as the cap. Any other type, or DESCONTO_APLICADO set to true, falls
        // through to the seller's limit.
        if (isDESCONTO_APLICADO() == false && getTIPO_DESCONTO() == tipoDescontoMaximo)
        {
            return new BigDecimalEx(this.getPERCENTUAL_DESCONTO());
        }

        // The seller's DESCONTO_MAXIMO comes from the shared Configuracoes.instance, so the result
        // depends on which seller is configured at the time of the call.
        final BigDecimalEx descEspecial = new BigDecimalEx(Configuracoes.instance.getVendedor().getDESCONTO_MAXIMO().toString());
        // 43: autorização para ultrapassar o desconto máximo do cliente
        if (cliente != null && descEspecial.maiorQue(cliente.getCOMERCIAL_VENDA().getDESCONTO_MAXIMO()) == true && PermissionChecker.autorizacaoHabilitada(43) == false) {
            return new BigDecimalEx(cliente.getCOMERCIAL_VENDA().getDESCONTO_MAXIMO());
        }

        return descEspecial;
    }

    public char getTIPO_DESCONTO()
    {
        return TIPO_DESCONTO;
    }

    public void setTIPO_DESCONTO(char TIPO_DESCONTO)
    {
        this.TIPO_DESCONTO = TIPO_DESCONTO;
    }

    public String getPERCENTUAL_DESCONTO()
    {
        return PERCENTUAL_DESCONTO;
    }

    public void setPERCENTUAL_DESCONTO(String PERCENTUAL_DESCONTO)
    {
        this.PERCENTUAL_DESCONTO = PERCENTUAL_DESCONTO;
    }

    public boolean isDESCONTO_APLICADO()
    {
        return DESCONTO_APLICADO;
    }

    public void setDESCONTO_APLICADO(boolean DESCONTO_APLICADO)
    {
        this.DESCONTO_APLICADO = DESCONTO_APLICADO;
    }

    public String getLISTA_PRECO_APLICAR()
    {
        return LISTA_PRECO_APLICAR;
    }

    public void setLISTA_PRECO_APLICAR(String LISTA_PRECO_APLICAR)
    {
        this.LISTA_PRECO_APLICAR = LISTA_PRECO_APLICAR;
    }

    public String getINFORMACOES_ADICIONAIS()
    {
        return INFORMACOES_ADICIONAIS;
    }

    public void setINFORMACOES_ADICIONAIS(String INFORMACOES_ADICIONAIS)
    {
        this.INFORMACOES_ADICIONAIS = INFORMACOES_ADICIONAIS;
    }
}
