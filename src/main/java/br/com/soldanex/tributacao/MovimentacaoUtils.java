/*
 * Static helpers and code tables for fiscal movements. Each enum maps a constant to a short String
 * code. TipoMovimentacao, TipoOperacao and OperacoesFiscais can also turn a code back into a
 * constant, and return null for null, empty or unknown input. isSimplesNacional and isMEI test a
 * regime string against TributacaoModalidade codes, and a public static list of CFOP objects is
 * shared by every caller.
 */
package br.com.soldanex.tributacao;

import java.util.ArrayList;
import java.util.List;

public class MovimentacaoUtils 
{
    /**
     * Public, static and mutable, so any caller can add or remove entries; it starts empty and
     * nothing in this class fills it. ArrayList is not synchronized, so concurrent writers need
     * outside coordination.
     */
    public static final List<CFOP> cfops = new ArrayList<>();

    /**
     * String.matches must match the whole string against "2|S": "2" and "S" return true, while
     * "20", "s" or " 2" return false. Null returns false without throwing.
     */
    public static boolean isSimplesNacional(String tributacaoModalidade)
    {
        return ((tributacaoModalidade != null) && (tributacaoModalidade.matches(MovimentacaoUtils.TributacaoModalidade.SIMPLES_NACIONAL.getCODIGO()+"|S")));
    }

    /**
     * Exact equals against MEI's code "1". Unlike isSimplesNacional, no letter alias is accepted;
     * null gives false.
     */
    public static boolean isMEI(String tributacaoModalidade)
    {
        return ((tributacaoModalidade != null) && (tributacaoModalidade.equals(MovimentacaoUtils.TributacaoModalidade.MEI.getCODIGO())));
    }    

    /**
     * Movement direction with letter codes; the lookup also accepts "1" and "2", the same numeric
     * forms CFOP.getTIPO_MOVIMENTACAO converts.
     */
    public static enum TipoMovimentacao
    {
        ENTRADA("E")
        , SAIDA("S");

        private final String id;

        TipoMovimentacao(String id) { this.id = id; }

        public String getValue() { return id; }

        /**
         * Null or empty input gives null. "1" is rewritten to "E" and "2" to "S" before the scan,
         * so "2" and "S" both give SAIDA, while "3" or lowercase "e" give null. Reassigning the
         * parameter affects only the local copy.
         */
        public static TipoMovimentacao getUsandoCodigo(String codigo)
        {
            if ((codigo == null) || (codigo.isEmpty())) return null;

            if (codigo.equals("1")) codigo = "E";
            if (codigo.equals("2")) codigo = "S";
            
            for (TipoMovimentacao value : TipoMovimentacao.values()) 
            {
                if (value.id.equals(codigo))
                {
                    return value;
                }
            }
            return null;
        }
    }

    /**
     * Codes are unpadded decimal strings. The sequence jumps from "28" to "34", so codes "29" to
     * "33" resolve to null.
     */
    public static enum TipoOperacao
    {
        VENDA("1")
        , REMESSA("2")
        , DEVOLUCAO("3")
        , DEVOLUCAO_SIMBOLICA("4")
        , DEVOLUCAO_CONSIGNACAO("5")
        , VENDA_CONSIGNACAO("6")
        , RETORNO_REMESSA("7")
        , COMODATO("8")
        , DEVOLUCAO_COMODATO("9")
        , BONIFICACAO("10")
        , CONSIGNACAO("11")
        , REMESSA_DEPOSITO("12")
        , RETORNO_REPOSITO("13")
        , DEVOLUCAO_DEPOSITO("14")
        , TRANSFERENCIA_MERCADORIAS("15")
        , DEVOLUCAO_FORNECEDOR("16")
        , DEVOLUCAO_EMBALAGENS("17")
        , REMESSA_EMBALAGENS("18")
        , INDUSTRIALIZACAO_OUTRA_EMPRESA("19")
        , RETORNO_MERCADORIA_DEMONSTRACAO("20")
        , VENDA_ATIVO_IMOBILIZADO("21")
        , COMPRA_PARA_INDUSTRIALIZACAO("22")
        , RETORNO_MATERIA_PRIMA("23")
        , REMESSA_MERCADORIA_CONSERTO("24")
        , RETORNO_MERCADORIA_CONSERTO("25")
        , DEVOLUCAO_COMPRA_INDUSTRIALZIACAO("26")
        , BAIXA_POR_AVARIA("27")
        , DEVOLUCAO_POR_AVARIA("28")
        , SAIDA_NAO_ESPECIFICADA("34")
        , ENTRADA_NAO_ESPECIFICADA("35");
        
        private final String id;

        TipoOperacao(String id) { this.id = id; }

        public String getValue() { return id; }

        /**
         * Linear scan with exact equals: "10" gives BONIFICACAO, while "010", " 10", null and ""
         * give null.
         */
        public static TipoOperacao getUsandoCodigo(String codigo)
        {
            if ((codigo == null) || (codigo.isEmpty())) return null;
            
            for (TipoOperacao value : TipoOperacao.values()) 
            {
                if (value.id.equals(codigo))
                {
                    return value;
                }
            }
            return null;
        }        
    }

    /**
     * No reverse lookup here; compare a stored code with getValue(), for example
     * "5".equals(PAUTA.getValue()).
     */
    public static enum ICMSSTBaseModalidade
    {
        MVA("4")
        , PAUTA("5");
        
        private final String id;

        ICMSSTBaseModalidade(String id) { this.id = id; }

        public String getValue() { return id; }
    }

    /**
     * Codes "1" and "2", again without a lookup method.
     */
    public static enum ICMSSTOrigemBase
    {
        PRECO_VENDA("1")
        , CUSTO_DIRETO("2");
        
        private final String id;

        ICMSSTOrigemBase(String id) { this.id = id; }

        public String getValue() { return id; }
    }

    /**
     * Exposes getCODIGO instead of getValue; isSimplesNacional and isMEI read the "2" and "1"
     * codes through it.
     */
    public static enum TributacaoModalidade
    {
        MEI("1")
        , SIMPLES_NACIONAL("2")
        , LUCRO_PRESUMIDO("3")
        , LUCRO_REAL("4")
        , LUCRO_ARBITRADO("5");
        
        private final String id;

        TributacaoModalidade(String id) { this.id = id; }

        public String getCODIGO() { return id; }
    }

    /**
     * These codes overlap numerically with TipoOperacao: "1" is VENDA in both, but "4" is
     * DEVOLUCAO here and DEVOLUCAO_SIMBOLICA there. A code must be resolved with the enum it came
     * from.
     */
    public static enum OperacoesFiscais
    {
        VENDA("1")
        , BONIFICACAO("2")
        , CONSIGNACAO("3")
        , DEVOLUCAO("4")
        , REMESSA("5")
        , COMODATO("6")
        , OUTRAS_OPERACOES("7");

        private final String id;

        OperacoesFiscais(String id)  { this.id = id; }

        public String getValue() { return id; }
        
        /**
         * Exact match over "1" to "7"; "8", "" and null give null.
         */
        public static OperacoesFiscais getUsandoCodigo(String codigo)
        {
            if ((codigo == null) || (codigo.isEmpty())) return null;
            
            for (OperacoesFiscais value : OperacoesFiscais.values()) 
            {
                if (value.id.equals(codigo))
                {
                    return value;
                }
            }
            return null;
        }                    
    }
}
