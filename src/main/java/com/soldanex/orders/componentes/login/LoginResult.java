/*
 * Serializable carrier for the outcome of a login attempt: a RetornoLogin status plus message,
 * user, email, password and license. A new instance has empty strings, its own BNLicenca and
 * status ERRO_CONEXAO, so a result that is never filled in reads as a connection error. Java
 * serialization of an instance also requires the BNLicenca it holds to be serializable.
 */
package com.soldanex.orders.componentes.login;

import com.soldanex.orders.configuracoes.BNLicenca;

import java.io.Serializable;

public class LoginResult implements Serializable {
    public enum RetornoLogin {
        LOGIN_SUCESSO,
        PRIMEIRA_SINCRONIZACAO,
        ERRO_LOGIN,
        ERRO_CONEXAO,
        ERRO_PROCESSAR_LOGIN,
        LIMPAR_E_SINCRONIZAR,
        SELECIONAR_LICENCA,
        RECUPERACAO_ENVIADA,
        GRATIS,
        ERRO_VERSAO
    }



    private String MENSAGEM = "";
    private String USUARIO = "";
    private String EMAIL = "";
    private String SENHA = "";
    private LoginResult.RetornoLogin RETORNO = LoginResult.RetornoLogin.ERRO_CONEXAO;
    /**
     * Each instance gets its own license object, so getLICENCA returns non-null unless setLICENCA
     * is given null.
     */
    private BNLicenca LICENCA = new BNLicenca();

    public LoginResult() {
    }

    /**
     * Sets only the status; message, credentials and license keep their defaults.
     */
    public LoginResult(LoginResult.RetornoLogin retornoLogin) {
        this.RETORNO = retornoLogin;
    }

    public LoginResult.RetornoLogin getRETORNO() {
        return RETORNO;
    }


    public void setRETORNO(LoginResult.RetornoLogin RETORNO) {
        this.RETORNO = RETORNO;
    }


    public String getMENSAGEM() {
        return MENSAGEM;
    }


    public void setMENSAGEM(String MENSAGEM) {
        this.MENSAGEM = MENSAGEM;
    }


    public String getUSUARIO() {
        return USUARIO;
    }


    public void setUSUARIO(String USUARIO) {
        this.USUARIO = USUARIO;
    }


    public String getEMAIL() {
        return EMAIL;
    }


    public void setEMAIL(String EMAIL) {
        this.EMAIL = EMAIL;
    }


    public String getSENHA() {
        return SENHA;
    }


    public void setSENHA(String SENHA) {
        this.SENHA = SENHA;
    }


    public BNLicenca getLICENCA() {
        return LICENCA;
    }


    public void setLICENCA(BNLicenca LICENCA) {
        this.LICENCA = LICENCA;
    }
}
