/*
 * Stores ICMS settings for a product as strings, one getter and setter per field, and marks the
 * getters from getESTADO onward as ProdutoTributarioICMS overrides, while getTIPO and getPRODUTO
 * carry no such mark. Four fields start with letter defaults: PRODUTO and ANTECIPACAO with "N",
 * MVA_AJUSTAR and GERAR_CREDITO with "S", so an unfilled instance already holds those values. Most
 * of the rest start empty, and AD_REM_RETIDO_ALIQUOTA has no initializer at all. Setters store
 * exactly what they receive, with no check on format or on how fields relate.
 */
package com.soldanex.orders.shared;

import br.com.soldanex.produtos.ProdutoTributarioICMS;

public class BNProdutoTributarioICMS extends BNBase implements ProdutoTributarioICMS {

    private String TIPO = "";
    /**
     * PRODUTO defaults to "N" here, unlike the "0" or empty PRODUTO defaults in the other classes
     * of this package, so code comparing these values across classes can't assume one format.
     */
    private String PRODUTO = "N";
    private String ESTADO = "";
    private String CST = "";
    private String ALIQUOTA_ORIGEM = "";
    /**
     * ANTECIPACAO, MVA_AJUSTAR and GERAR_CREDITO apply their defaults whenever a caller never sets
     * them, so leaving one unset is itself a choice of "N" or "S".
     */
    private String ANTECIPACAO = "N";
    private String ALIQUOTA_DESTINO = "";
    private String ST_ORIGEM_BASE = "";
    private String ST_MODALIDADE_BASE = "";
    /**
     * MVA and the rate fields start empty rather than "0.00", so a numeric parse of an unfilled
     * rate needs the empty case handled.
     */
    private String MVA = "";
    private String MVA_AJUSTAR = "S";
    private String ST_VALOR_PAUTA = "";
    private String ALIQUOTA_REDUCAO = "";
    private String ALIQUOTA_REDUCAO_ST = "";
    private String INTERESTADUAL_ALIQUOTA_FCP = "";
    private String INTERESTADUAL_ALIQUOTA_DESTINO = "";
    private String CONSUMIDOR_FINAL_DIFERENCIAR = "";
    private String CONSUMIDOR_FINAL_ALIQUOTA_REDUCAO = "";
    private String CONSUMIDOR_FINAL_ALIQUOTA_ORIGEM = "";
    private String FCP_ALIQUOTA = "";
    private String FCP_ALIQUOTA_ST = "";
    private String DIFERIMENTO_ALIQUOTA = "";
    private String FCP_DIFERIMENTO_ALIQUOTA = "";
    /**
     * AD_REM_RETIDO_ALIQUOTA is the one field without an initializer, so its getter returns null
     * until setAD_REM_RETIDO_ALIQUOTA runs; callers using string methods on it need a null check
     * first.
     */
    private String AD_REM_RETIDO_ALIQUOTA;
    private String GERAR_CREDITO = "S";
    private String MOTIVO_DESONERACAO = "";

    public String getTIPO() { return TIPO; }
    public void setTIPO(String valor) { TIPO = valor; }
    public String getPRODUTO() { return PRODUTO; }
    public void setPRODUTO(String valor) { PRODUTO = valor; }
    @Override
    public String getESTADO() { return ESTADO; }
    public void setESTADO(String valor) { ESTADO = valor; }
    @Override
    public String getCST() { return CST; }
    public void setCST(String valor) { CST = valor; }
    @Override
    public String getALIQUOTA_ORIGEM() { return ALIQUOTA_ORIGEM; }
    public void setALIQUOTA_ORIGEM(String valor) { ALIQUOTA_ORIGEM = valor; }
    @Override
    public String getANTECIPACAO() { return ANTECIPACAO; }
    public void setANTECIPACAO(String valor) { ANTECIPACAO = valor; }
    @Override
    public String getALIQUOTA_DESTINO() { return ALIQUOTA_DESTINO; }
    public void setALIQUOTA_DESTINO(String valor) { ALIQUOTA_DESTINO = valor; }
    @Override
    public String getST_ORIGEM_BASE() { return ST_ORIGEM_BASE; }
    public void setST_ORIGEM_BASE(String valor) { ST_ORIGEM_BASE = valor; }
    @Override
    public String getST_MODALIDADE_BASE() { return ST_MODALIDADE_BASE; }
    public void setST_MODALIDADE_BASE(String valor) { ST_MODALIDADE_BASE = valor; }
    @Override
    public String getMVA() { return MVA; }
    public void setMVA(String valor) { MVA = valor; }
    @Override
    public String getMVA_AJUSTAR() { return MVA_AJUSTAR; }
    public void setMVA_AJUSTAR(String valor) { MVA_AJUSTAR = valor; }
    @Override
    public String getST_VALOR_PAUTA() { return ST_VALOR_PAUTA; }
    public void setST_VALOR_PAUTA(String valor) { ST_VALOR_PAUTA = valor; }
    @Override
    public String getALIQUOTA_REDUCAO() { return ALIQUOTA_REDUCAO; }
    public void setALIQUOTA_REDUCAO(String valor) { ALIQUOTA_REDUCAO = valor; }
    @Override
    public String getALIQUOTA_REDUCAO_ST() { return ALIQUOTA_REDUCAO_ST; }
    public void setALIQUOTA_REDUCAO_ST(String valor) { ALIQUOTA_REDUCAO_ST = valor; }
    @Override
    public String getINTERESTADUAL_ALIQUOTA_FCP() { return INTERESTADUAL_ALIQUOTA_FCP; }
    public void setINTERESTADUAL_ALIQUOTA_FCP(String valor) { INTERESTADUAL_ALIQUOTA_FCP = valor; }
    @Override
    public String getINTERESTADUAL_ALIQUOTA_DESTINO() { return INTERESTADUAL_ALIQUOTA_DESTINO; }
    public void setINTERESTADUAL_ALIQUOTA_DESTINO(String valor) { INTERESTADUAL_ALIQUOTA_DESTINO = valor; }


    @Override
    public String getCONSUMIDOR_FINAL_DIFERENCIAR() { return CONSUMIDOR_FINAL_DIFERENCIAR; }

    /**
     * The CONSUMIDOR_FINAL accessors appear out of field order, but each setter writes only its
     * own field, so setCONSUMIDOR_FINAL_ALIQUOTA_REDUCAO leaves CONSUMIDOR_FINAL_DIFERENCIAR
     * untouched.
     */
    public void setCONSUMIDOR_FINAL_ALIQUOTA_REDUCAO(String CONSUMIDOR_FINAL_ALIQUOTA_REDUCAO) {
        this.CONSUMIDOR_FINAL_ALIQUOTA_REDUCAO = CONSUMIDOR_FINAL_ALIQUOTA_REDUCAO;
    }

    @Override
    public String getCONSUMIDOR_FINAL_ALIQUOTA_REDUCAO() {
        return CONSUMIDOR_FINAL_ALIQUOTA_REDUCAO;
    }

    public void setCONSUMIDOR_FINAL_DIFERENCIAR(String valor) {
        CONSUMIDOR_FINAL_DIFERENCIAR = valor;
    }

    @Override
    public String getCONSUMIDOR_FINAL_ALIQUOTA_ORIGEM() {
        return CONSUMIDOR_FINAL_ALIQUOTA_ORIGEM;
    }

    public void setCONSUMIDOR_FINAL_ALIQUOTA_ORIGEM(String valor) {
        CONSUMIDOR_FINAL_ALIQUOTA_ORIGEM = valor;
    }

    @Override
    public String getFCP_ALIQUOTA() {
        return FCP_ALIQUOTA;
    }
    public void setFCP_ALIQUOTA(String valor) {FCP_ALIQUOTA = valor;}

    @Override
    public String getFCP_ALIQUOTA_ST() {
        return FCP_ALIQUOTA_ST;
    }
    public void setFCP_ALIQUOTA_ST(String valor) {FCP_ALIQUOTA_ST = valor;}
    @Override
    public String getDIFERIMENTO_ALIQUOTA() {
        return DIFERIMENTO_ALIQUOTA;
    }

    @Override
    public String getGERAR_CREDITO() {
        return GERAR_CREDITO;
    }

    public void setGERAR_CREDITO(String valor) { GERAR_CREDITO = valor; }
    public void setDIFERIMENTO_ALIQUOTA(String valor) {DIFERIMENTO_ALIQUOTA = valor; }
    @Override
    public String getMOTIVO_DESONERACAO() {
        return MOTIVO_DESONERACAO;
    }

    public void setMOTIVO_DESONERACAO(String valor) { MOTIVO_DESONERACAO = valor; }
    @Override
    public String getFCP_DIFERIMENTO_ALIQUOTA() {return FCP_DIFERIMENTO_ALIQUOTA;}
    public void setFCP_DIFERIMENTO_ALIQUOTA(String valor){FCP_DIFERIMENTO_ALIQUOTA = valor;};

    @Override
    public String getAD_REM_RETIDO_ALIQUOTA() {
        return AD_REM_RETIDO_ALIQUOTA;
    }

    public void setAD_REM_RETIDO_ALIQUOTA(String AD_REM_RETIDO_ALIQUOTA) {
        this.AD_REM_RETIDO_ALIQUOTA = AD_REM_RETIDO_ALIQUOTA;
    }
}
