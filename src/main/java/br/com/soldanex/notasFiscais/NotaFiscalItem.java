/*
 * Describes one line item of a fiscal note as getter/setter pairs over product data, CFOP, fiscal
 * operation, quantities, values and three tax objects for ICMS, IPI and other taxes. Freight,
 * discount, surcharge and the gross, item and note totals are BigDecimalEx, while quantity,
 * taxable quantity, unit value and insurance are Strings, so callers convert those themselves.
 * SATCupomFiscalXML reads an item's product fields, CFOP, quantity, unit value and these three
 * optional amounts to build each prod element.
 */
package br.com.soldanex.notasFiscais;

import br.com.soldanex.tributacao.HasCodigo;
import br.com.soldanex.tributacao.TributacaoICMS;
import br.com.soldanex.tributacao.TributacaoIPI;
import br.com.soldanex.tributacao.TributacaoOutras;
import br.com.soldanex.utils.BigDecimalEx;

public interface NotaFiscalItem extends HasCodigo {

    /**
     * SATCupomFiscalXML hands this amount to montarItemCampoOpcionalValor under the name vOutro.
     */
    public BigDecimalEx getACRESCIMO_TOTAL();

    public BigDecimalEx getTOTAL_BRUTO();

    public String getATENDIMENTO();

    public String getATENDIMENTO_ITEM();

    public String getCFOP();

    public String getDADOS_COMPLEMENTARES();

    /**
     * SATCupomFiscalXML hands this amount to montarItemCampoOpcionalValor under the name vDesc.
     */
    public BigDecimalEx getDESCONTO_TOTAL();

    public String getFICHA_CONTEUDO_IMPORTACAO();

    /**
     * SATCupomFiscalXML hands this amount to montarItemCampoOpcionalValor under the name vFrete.
     */
    public BigDecimalEx getFRETE();

    public String getGRADE();

    /**
     * SATCupomFiscalXML reads getCST_CSOSN() from this object to decide whether the CEST is
     * written, so the coupon builder expects it to be set on every item.
     */
    public TributacaoICMS getICMS();

    public String getINFORMACAO_ADICIONAL();

    public TributacaoIPI getIPI();

    public String getITEM();

    public String getOPERACAO_FISCAL();

    public TributacaoOutras getOUTROS_IMPOSTOS();

    public BigDecimalEx getPERCENTUAL_RATEIO();

    public String getPRODUTO();

    /**
     * The coupon writes this only when it is non-empty and the ICMS code is in the CEST list, with
     * non-digits stripped first.
     */
    public String getPRODUTO_CEST();

    public String getPRODUTO_CODIGO();

    /**
     * Non-digits are stripped before use, and if no digits remain the coupon writes no cEAN
     * element.
     */
    public String getPRODUTO_CODIGO_BARRAS();

    public String getPRODUTO_CODIGO_BENEFICIO_FISCAL();

    public String getPRODUTO_COMBUSTIVEL_CODIGO_ANP();

    public String getPRODUTO_COMBUSTIVEL_DESCRICAO_ANP();

    public String getPRODUTO_FABRICACAO_PROPRIA();

    public String getPRODUTO_FABRICANTE();

    public String getPRODUTO_GLP_PERCENTUAL_DERIVADO();

    public String getPRODUTO_GLP_PERCENTUAL_IMPORTADO();

    public String getPRODUTO_GLP_PERCENTUAL_NACIONAL();

    public String getPRODUTO_GLP_VALOR_PARTIDA();

    public String getPRODUTO_NCM();

    public String getPRODUTO_NOME();

    public String getPRODUTO_ORIGEM();

    public String getPRODUTO_TIPO();

    public String getPRODUTO_UNIDADE_MEDIDA();

    /**
     * Kept as text, not BigDecimalEx; SATCupomFiscalXML passes it to converterValor with a second
     * argument of 4 for qCom.
     */
    public String getQUANTIDADE();

    public String getQUANTIDADE_TRIBUTAVEL();

    public String getSEGURO();

    public String getSOMAR_TOTAL_NOTA();

    public BigDecimalEx getTOTAL_ITEM();

    public BigDecimalEx getTOTAL_NOTA();

    public String getUNIDADE_MEDIDA_TRIBUTAVEL();

    /**
     * Also text; the coupon formats it with the one-argument converterValor for vUnCom, unlike the
     * quantity.
     */
    public String getVALOR_UNITARIO();

    public void setACRESCIMO_TOTAL(BigDecimalEx valor);

    public void setATENDIMENTO(String valor);

    public void setATENDIMENTO_ITEM(String valor);

    public void setCFOP(String valor);

    public void setDADOS_COMPLEMENTARES(String valor);

    public void setDESCONTO_TOTAL(BigDecimalEx valor);

    public void setFICHA_CONTEUDO_IMPORTACAO(String valor);

    public void setFRETE(BigDecimalEx valor);

    public void setGRADE(String valor);

    public void setICMS(TributacaoICMS icms);

    public void setINFORMACAO_ADICIONAL(String valor);

    public void setIPI(TributacaoIPI ipi);

    public void setITEM(String valor);

    public void setOPERACAO_FISCAL(String valor);

    public void setOUTROS_IMPOSTOS(TributacaoOutras outrosImpostos);

    public void setPERCENTUAL_RATEIO(BigDecimalEx valor);

    public void setPRODUTO(String valor);

    public void setPRODUTO_CEST(String valor);

    public void setPRODUTO_CODIGO(String valor);

    public void setPRODUTO_CODIGO_BARRAS(String valor);

    public void setPRODUTO_CODIGO_BENEFICIO_FISCAL(String valor);

    public void setPRODUTO_COMBUSTIVEL_CODIGO_ANP(String valor);

    public void setPRODUTO_COMBUSTIVEL_DESCRICAO_ANP(String valor);

    public void setPRODUTO_FABRICACAO_PROPRIA(String valor);

    public void setPRODUTO_FABRICANTE(String valor);

    public void setPRODUTO_GLP_PERCENTUAL_DERIVADO(String valor);

    public void setPRODUTO_GLP_PERCENTUAL_IMPORTADO(String valor);

    public void setPRODUTO_GLP_PERCENTUAL_NACIONAL(String valor);

    public void setPRODUTO_GLP_VALOR_PARTIDA(String valor);

    public void setPRODUTO_NCM(String valor);

    public void setPRODUTO_NOME(String valor);

    public void setPRODUTO_ORIGEM(String valor);

    public void setPRODUTO_TIPO(String valor);

    public void setPRODUTO_UNIDADE_MEDIDA(String valor);

    public void setQUANTIDADE(String valor);

    public void setQUANTIDADE_TRIBUTAVEL(String valor);

    public void setSEGURO(String valor);

    public void setSOMAR_TOTAL_NOTA(String valor);

    public void setTOTAL_BRUTO(BigDecimalEx valor);

    public void setTOTAL_ITEM(BigDecimalEx valor);

    public void setTOTAL_NOTA(BigDecimalEx valor);

    public void setUNIDADE_MEDIDA_TRIBUTAVEL(String valor);

    public void setVALOR_UNITARIO(String valor);

}
