/*
 * Holds one license's data as a serializable bean: identity text, "S"/"N" flags kept as strings, a
 * version code taken from the three constants, the application edition, configuration held both as
 * a JSONObject and as text, and the list of functions the license grants. Every field except
 * CONFIGURACOES starts from a non-null default, so a new instance can be read without null checks
 * until a setter stores null. The getters and setters only read and assign; no method here
 * validates or converts a value.
 */
package com.soldanex.orders.configuracoes;

import com.soldanex.orders.componentes.login.VersaoAplicativo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class BNLicenca implements Serializable {

    /**
     * Codes that VERSAO takes; a new license starts at VERSAO_PRODUCAO, so getVERSAO returns "3"
     * until setVERSAO is called.
     */
    public static final String VERSAO_ALPHA = "1";
    public static final String VERSAO_BETA = "2";
    public static final String VERSAO_PRODUCAO = "3";

    private String CODIGO = "0";
    private String NOME = "";
    private String APELIDO = "";
    private String DOCUMENTO = "";
    private String PESSOA_GRUPOEDF = "";
    private String VERSAO = VERSAO_PRODUCAO;
    private String PAIS = "1";
    /**
     * Flags are kept as "S"/"N" text: a new instance has GRATUITA "N" and ATIVA "S", and the
     * setters accept any string without checking it.
     */
    private String GRATUITA = "N";
    private String ATIVA = "S";
    private String DATA_SINCRONIZACAO = "";
    private String DATA_BACKUP = "";
    private String LOGO = "";
    /**
     * The edition defaults to VersaoAplicativo.GRATUITA independently of the GRATUITA string; they
     * are separate fields and nothing here keeps them consistent.
     */
    private VersaoAplicativo VERSAO_APLICATIVO = VersaoAplicativo.GRATUITA;
    /**
     * Marked transient because org.json's JSONObject is not Serializable, so Java serialization
     * skips it. It is null on a new instance and after deserialization, while CONFIGURACOES_TEXTO
     * keeps its value; nothing here rebuilds one from the other.
     */
    private transient JSONObject CONFIGURACOES;
    private String CONFIGURACOES_TEXTO = "";
    private List<BNLicencaFuncao> FUNCOES = new ArrayList<>();

    public BNLicenca() {
    }

    public String getCODIGO() {
        return CODIGO;
    }

    public void setCODIGO(String CODIGO) {
        this.CODIGO = CODIGO;
    }

    public String getPESSOA_GRUPOEDF() {
        return PESSOA_GRUPOEDF;
    }

    public void setPESSOA_GRUPOEDF(String PESSOA_GRUPOEDF) {
        this.PESSOA_GRUPOEDF = PESSOA_GRUPOEDF;
    }

    public String getNOME() {
        return NOME;
    }

    public void setNOME(String NOME) {
        this.NOME = NOME;
    }

    public String getAPELIDO() {
        return APELIDO;
    }

    public void setAPELIDO(String APELIDO) {
        this.APELIDO = APELIDO;
    }

    public String getDOCUMENTO() {
        return DOCUMENTO;
    }

    public void setDOCUMENTO(String DOCUMENTO) {
        this.DOCUMENTO = DOCUMENTO;
    }

    /**
     * Returns the live list, not a copy, so adding or removing through it changes this license;
     * setFUNCOES stores the given reference as is, null included.
     */
    public List<BNLicencaFuncao> getFUNCOES() {
        return FUNCOES;
    }

    public void setFUNCOES(List<BNLicencaFuncao> FUNCOES) {
        this.FUNCOES = FUNCOES;
    }

    public String getVERSAO() {
        return VERSAO;
    }

    public void setVERSAO(String VERSAO) {
        this.VERSAO = VERSAO;
    }

    public String getGRATUITA() {
        return GRATUITA;
    }

    public void setGRATUITA(String GRATUITA) {
        this.GRATUITA = GRATUITA;
    }

    public String getPAIS() {
        return PAIS;
    }

    public void setPAIS(String PAIS) {
        this.PAIS = PAIS;
    }

    public VersaoAplicativo getVERSAO_APLICATIVO() {
        return VERSAO_APLICATIVO;
    }

    public void setVERSAO_APLICATIVO(VersaoAplicativo VERSAO_APLICATIVO) {
        this.VERSAO_APLICATIVO = VERSAO_APLICATIVO;
    }

    public JSONObject getCONFIGURACOES() {
        return CONFIGURACOES;
    }

    public void setCONFIGURACOES(JSONObject CONFIGURACOES) {
        this.CONFIGURACOES = CONFIGURACOES;
    }

    public String getDATA_SINCRONIZACAO() {
        return DATA_SINCRONIZACAO;
    }

    public void setDATA_SINCRONIZACAO(String DATA_SINCRONIZACAO) {
        this.DATA_SINCRONIZACAO = DATA_SINCRONIZACAO;
    }

    public String getDATA_BACKUP() {
        return DATA_BACKUP;
    }

    public void setDATA_BACKUP(String DATA_BACKUP) {
        this.DATA_BACKUP = DATA_BACKUP;
    }

    public String getCONFIGURACOES_TEXTO() {
        return CONFIGURACOES_TEXTO;
    }

    public void setCONFIGURACOES_TEXTO(String CONFIGURACOES_TEXTO) {
        this.CONFIGURACOES_TEXTO = CONFIGURACOES_TEXTO;
    }

    public String getLOGO() {
        return LOGO;
    }

    public void setLOGO(String LOGO) {
        this.LOGO = LOGO;
    }

    public String getATIVA() {
        return ATIVA;
    }

    public void setATIVA(String ATIVA) {
        this.ATIVA = ATIVA;
    }

}
