/*
 * Holds a product's tax settings as strings and exposes each one through the ProdutoTributario
 * interface, so tax code can read them without depending on this class. Every getter here is
 * marked @Override and returns the stored string unchanged. Code-like fields such as the CST
 * values, IPI_CLASSE_ENQUADRAMENTO and TOTAL_TRIBUTOS_TIPO default to empty, while rates and
 * amounts default to "0.00". No setter checks that a code and its rate fit together: a PIS_CST can
 * be stored alongside any PIS_ALIQUOTA, including the default "0.00".
 */
package com.soldanex.orders.shared;

import br.com.soldanex.produtos.ProdutoTributario;

public class BNProdutoTributario extends BNBase implements ProdutoTributario {

    private String ICMS_SIMPLES_NACIONAL = "";
    private String IPI_CST_SAIDA = "";
    /**
     * IPI_ALIQUOTA and IPI_VALOR_UNIDADE both start at "0.00", so reading either from an unfilled
     * instance yields a parseable zero rather than an empty string.
     */
    private String IPI_ALIQUOTA = "0.00";
    private String IPI_VALOR_UNIDADE = "0.00";
    private String IPI_CLASSE_ENQUADRAMENTO = "";
    private String PIS_CST = "";
    private String PIS_ALIQUOTA = "0.00";
    private String COFINS_CST = "";
    private String COFINS_ALIQUOTA = "0.00";
    /**
     * TOTAL_TRIBUTOS_TIPO defaults to empty while TOTAL_TRIBUTOS_VALOR and
     * TOTAL_TRIBUTOS_PERCENTUAL default to "0.00"; the TIPO string is stored as given, with no
     * check against which of the two numbers is filled.
     */
    private String TOTAL_TRIBUTOS_TIPO = "";
    private String TOTAL_TRIBUTOS_VALOR = "0.00";
    private String TOTAL_TRIBUTOS_PERCENTUAL = "0.00";
    private String CODIGO_BENEFICIO_FISCAL = "";
    private String FICHA_CONTEUDO_IMPORTACAO = "";
    /**
     * UNIDADE_MEDIDA_TRIBUTAVEL and QUANTIDADE_TRIBUTAVEL both start empty, unlike the other
     * numeric fields here, so QUANTIDADE_TRIBUTAVEL can't be parsed as a number until it is set.
     */
    private String UNIDADE_MEDIDA_TRIBUTAVEL = "";
    private String QUANTIDADE_TRIBUTAVEL = "";

    /**
     * Getters return the stored reference directly, so a setter given null makes the matching
     * getter return null to interface callers.
     */
    @Override
    public String getICMS_SIMPLES_NACIONAL() {
        return ICMS_SIMPLES_NACIONAL;
    }

    public void setICMS_SIMPLES_NACIONAL(String valor) {
        ICMS_SIMPLES_NACIONAL = valor;
    }

    @Override
    public String getIPI_CST_SAIDA() {
        return IPI_CST_SAIDA;
    }

    public void setIPI_CST_SAIDA(String valor) {
        IPI_CST_SAIDA = valor;
    }

    @Override
    public String getIPI_ALIQUOTA() {
        return IPI_ALIQUOTA;
    }

    public void setIPI_ALIQUOTA(String valor) {
        IPI_ALIQUOTA = valor;
    }

    @Override
    public String getIPI_VALOR_UNIDADE() {
        return IPI_VALOR_UNIDADE;
    }

    public void setIPI_VALOR_UNIDADE(String valor) {
        IPI_VALOR_UNIDADE = valor;
    }

    @Override
    public String getIPI_CLASSE_ENQUADRAMENTO() {
        return IPI_CLASSE_ENQUADRAMENTO;
    }

    public void setIPI_CLASSE_ENQUADRAMENTO(String valor) {
        IPI_CLASSE_ENQUADRAMENTO = valor;
    }

    @Override
    public String getPIS_CST() {
        return PIS_CST;
    }

    public void setPIS_CST(String valor) {
        PIS_CST = valor;
    }

    @Override
    public String getPIS_ALIQUOTA() {
        return PIS_ALIQUOTA;
    }

    public void setPIS_ALIQUOTA(String valor) {
        PIS_ALIQUOTA = valor;
    }

    @Override
    public String getCOFINS_CST() {
        return COFINS_CST;
    }

    public void setCOFINS_CST(String valor) {
        COFINS_CST = valor;
    }

    @Override
    public String getCOFINS_ALIQUOTA() {
        return COFINS_ALIQUOTA;
    }

    public void setCOFINS_ALIQUOTA(String valor) {
        COFINS_ALIQUOTA = valor;
    }

    @Override
    public String getTOTAL_TRIBUTOS_TIPO() {
        return TOTAL_TRIBUTOS_TIPO;
    }

    public void setTOTAL_TRIBUTOS_TIPO(String valor) {
        TOTAL_TRIBUTOS_TIPO = valor;
    }

    @Override
    public String getTOTAL_TRIBUTOS_VALOR() {
        return TOTAL_TRIBUTOS_VALOR;
    }

    public void setTOTAL_TRIBUTOS_VALOR(String valor) {
        TOTAL_TRIBUTOS_VALOR = valor;
    }

    @Override
    public String getTOTAL_TRIBUTOS_PERCENTUAL() {
        return TOTAL_TRIBUTOS_PERCENTUAL;
    }

    public void setTOTAL_TRIBUTOS_PERCENTUAL(String valor) {
        TOTAL_TRIBUTOS_PERCENTUAL = valor;
    }

    @Override
    public String getCODIGO_BENEFICIO_FISCAL() {
        return CODIGO_BENEFICIO_FISCAL;
    }

    public void setCODIGO_BENEFICIO_FISCAL(String valor) {
        CODIGO_BENEFICIO_FISCAL = valor;
    }

    @Override
    public String getFICHA_CONTEUDO_IMPORTACAO() {
        return FICHA_CONTEUDO_IMPORTACAO;
    }

    public void setFICHA_CONTEUDO_IMPORTACAO(String valor) {
        FICHA_CONTEUDO_IMPORTACAO = valor;
    }

    @Override
    public String getUNIDADE_MEDIDA_TRIBUTAVEL() {
        return UNIDADE_MEDIDA_TRIBUTAVEL;
    }

    public void setUNIDADE_MEDIDA_TRIBUTAVEL(String valor) {
        UNIDADE_MEDIDA_TRIBUTAVEL = valor;
    }

    @Override
    public String getQUANTIDADE_TRIBUTAVEL() {
        return QUANTIDADE_TRIBUTAVEL;
    }

    public void setQUANTIDADE_TRIBUTAVEL(String valor) {
        QUANTIDADE_TRIBUTAVEL = valor;
    }
}
