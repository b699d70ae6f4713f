/*
 * Holds one advertisement's fields as strings, and carregarConfiguracoes can overwrite TITULO,
 * TEXTO, IMAGEM and LINK from JSON text kept in CONFIGURACOES. Callers set CONFIGURACOES first and
 * then call carregarConfiguracoes; the setters alone never parse it.
 */
package com.soldanex.orders.shared;

import org.json.JSONException;
import org.json.JSONObject;

public class BNPublicidade extends BNBase {
    private String PAIS = "";
    private String IDIOMA = "";
    private String TITULO = "";
    private String IMAGEM = "";
    private String TEXTO = "";
    private String LINK = "";
    private String CONFIGURACOES = "";

    public String getPAIS() {
        return PAIS;
    }

    public void setPAIS(String valor) {
        PAIS = valor;
    }

    public String getIDIOMA() {
        return IDIOMA;
    }

    public void setIDIOMA(String valor) {
        IDIOMA = valor;
    }

    public String getTITULO() {
        return TITULO;
    }

    public void setTITULO(String valor) {
        TITULO = valor;
    }

    public String getIMAGEM() {
        return IMAGEM;
    }

    public void setIMAGEM(String valor) {
        IMAGEM = valor;
    }

    public String getTEXTO() {
        return TEXTO;
    }

    public void setTEXTO(String valor) {
        TEXTO = valor;
    }

    public String getLINK() {
        return LINK;
    }

    public void setLINK(String valor) {
        LINK = valor;
    }

    public String getCONFIGURACOES() {
        return CONFIGURACOES;
    }

    public void setCONFIGURACOES(String valor) {
        CONFIGURACOES = valor;
    }
    
    /**
     * Returns without change when CONFIGURACOES is empty; a null CONFIGURACOES would throw at
     * isEmpty instead.
     */
    public void carregarConfiguracoes(){
        if(this.CONFIGURACOES.isEmpty())
            return;

        try {
            // getString throws JSONException on a missing key, so fields change one by one up to
            // that point: with TITULO and TEXTO present but no IMAGEM, TITULO and TEXTO are
            // replaced, IMAGEM and LINK keep their old values, and the error is only printed.
            JSONObject json = new JSONObject(this.CONFIGURACOES);
            this.TITULO = json.getString("TITULO");
            this.TEXTO = json.getString("TEXTO");
            this.IMAGEM = json.getString("IMAGEM");
            this.LINK = json.getString("LINK");
            if(!LINK.contains("http")){
                LINK = "https://"+LINK;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
