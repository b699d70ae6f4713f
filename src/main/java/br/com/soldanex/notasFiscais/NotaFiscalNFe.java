/*
 * Holds a note's electronic-document data as String getter/setter pairs: access key, contingency
 * date and reason, DANFE model, protocol and its date, responsible party, system version and the
 * XML.
 */
package br.com.soldanex.notasFiscais;

public interface NotaFiscalNFe {

    /**
     * The SAT cancellation builds its chCanc attribute from this key, prefixed with "CFe".
     */
    public String getCHAVE_ACESSO();

    public String getCONTINGENCIA_DATA();

    public String getCONTINGENCIA_JUSTIFICATIVA();

    public String getMODELO_DANFE();

    public String getPROTOCOLO();

    public String getPROTOCOLO_DATA();

    public String getRESPONSAVEL();

    public String getVERSAO_SISTEMA();

    public String getXML();

    public void setCHAVE_ACESSO(String valor);

    public void setCONTINGENCIA_DATA(String valor);

    public void setCONTINGENCIA_JUSTIFICATIVA(String valor);

    public void setMODELO_DANFE(String valor);

    public void setPROTOCOLO(String valor);

    public void setPROTOCOLO_DATA(String valor);

    public void setRESPONSAVEL(String valor);

    public void setVERSAO_SISTEMA(String valor);

    public void setXML(String valor);

}
