/*
 * One ICMS rule, keyed by the state string from getESTADO, used in lists by both Produto and
 * UnidadeNegocio. Rates, MVA, pauta value and flags are all Strings, so callers convert them
 * before any arithmetic.
 */
package br.com.soldanex.produtos;

public interface ProdutoTributarioICMS
{
    public String getESTADO();
    public String getCST();
    public String getGERAR_CREDITO();
    public String getMOTIVO_DESONERACAO();
    public String getINTERESTADUAL_ALIQUOTA_DESTINO();
    public String getINTERESTADUAL_ALIQUOTA_FCP();
    public String getALIQUOTA_ORIGEM();
    public String getALIQUOTA_DESTINO();
    public String getALIQUOTA_REDUCAO();
    public String getALIQUOTA_REDUCAO_ST();
    public String getANTECIPACAO();
    /**
     * MovimentacaoUtils.ICMSSTBaseModalidade holds the codes "4" for MVA and "5" for PAUTA;
     * nothing here restricts the returned value to that set.
     */
    public String getST_MODALIDADE_BASE();
    public String getFCP_DIFERIMENTO_ALIQUOTA();
    public String getFCP_ALIQUOTA();
    public String getFCP_ALIQUOTA_ST();
    public String getMVA();
    public String getMVA_AJUSTAR();    
    public String getDIFERIMENTO_ALIQUOTA();
    /**
     * MovimentacaoUtils.ICMSSTOrigemBase holds "1" for PRECO_VENDA and "2" for CUSTO_DIRETO; the
     * interface itself does not enforce them.
     */
    public String getST_ORIGEM_BASE();    
    public String getST_VALOR_PAUTA();
    public String getAD_REM_RETIDO_ALIQUOTA();
    public String getCONSUMIDOR_FINAL_DIFERENCIAR();
    public String getCONSUMIDOR_FINAL_ALIQUOTA_ORIGEM();
    public String getCONSUMIDOR_FINAL_ALIQUOTA_REDUCAO();
}
