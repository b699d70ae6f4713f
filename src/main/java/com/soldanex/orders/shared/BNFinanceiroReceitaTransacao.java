/*
 * Holds one transaction's data as strings: STATUS, VALOR, CHAVE_PIX, SOLICITACAO_PAGADOR, QRCODE,
 * TRANSACAO, LOCATION and DATA. It neither extends BNBase nor implements Serializable, so it has
 * no generated CODIGO and its STATUS is its own field.
 */
package com.soldanex.orders.shared;

public class BNFinanceiroReceitaTransacao {
    private String STATUS = "";
    /**
     * VALOR alone starts as "0.00" instead of empty, so an unset transaction still reads as a zero
     * amount with two decimals.
     */
    private String VALOR = "0.00";
    private String CHAVE_PIX = "";
    private String SOLICITACAO_PAGADOR = "";
    /**
     * The QRCODE value is held as a plain string; no encoding or validation happens here.
     */
    private String QRCODE = "";
    private String TRANSACAO = "";
    private String LOCATION = "";
    private String DATA = "";

    public String getSTATUS() {
        return STATUS;
    }

    public void setSTATUS(String value) {
        this.STATUS = value;
    }

    public String getTRANSACAO() {
        return TRANSACAO;
    }

    public void setTRANSACAO(String value) {
        this.TRANSACAO = value;
    }

    public String getLOCATION() {
        return LOCATION;
    }

    public void setLOCATION(String value) {
        this.LOCATION = value;
    }

    public String getVALOR() {
        return VALOR;
    }

    public void setVALOR(String value) {
        this.VALOR = value;
    }

    public String getCHAVE_PIX() {
        return CHAVE_PIX;
    }

    public void setCHAVE_PIX(String value) {
        this.CHAVE_PIX = value;
    }

    public String getSOLICITACAO_PAGADOR() {
        return SOLICITACAO_PAGADOR;
    }

    public void setSOLICITACAO_PAGADOR(String value) {
        this.SOLICITACAO_PAGADOR = value;
    }

    public String getQRCODE() {
        return QRCODE;
    }

    public void setQRCODE(String value) {
        this.QRCODE = value;
    }

    public String getDATA() {
        return DATA;
    }

    public void setDATA(String value) {
        this.DATA = value;
    }

}
