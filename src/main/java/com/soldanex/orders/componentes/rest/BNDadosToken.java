/*
 * Serializable token bundle holding a license, access and renewal tokens, a user, a database
 * version and a minimum APK version. Strings default to empty, the database version to
 * BuildConfig.versaoBanco and the minimum APK version to 215.
 */
package com.soldanex.orders.componentes.rest;

import com.soldanex.orders.BuildConfig;

import java.io.Serializable;

public class BNDadosToken implements Serializable {

  private String LICENCA = "";
  private String TOKEN_ACESSO = "";
  private String TOKEN_RENOVACAO = "";
  private String USUARIO = "";
  private Integer VERSAO_BANCO = BuildConfig.versaoBanco;
  private Integer VERSAO_MINIMA_APK = 215;

  public BNDadosToken() {}

  /**
   * Copies every TokenAPI value except the license, which stays empty until setLICENCA is called.
   * The copied versions replace the defaults, so a null set on the TokenAPI becomes null here.
   */
  public BNDadosToken(TokenAPI tokenAPI) {
    this.TOKEN_ACESSO = tokenAPI.getToken_acesso();
    this.TOKEN_RENOVACAO = tokenAPI.getToken_renovacao();
    this.USUARIO = tokenAPI.getUsuario();
    this.VERSAO_BANCO = tokenAPI.getVersao_banco();
    this.VERSAO_MINIMA_APK = tokenAPI.getVersao_minima_apk();
  }

  public String getLICENCA() {
    return LICENCA;
  }

  public void setLICENCA(String LICENCA) {
    this.LICENCA = LICENCA;
  }

  public String getTOKEN_ACESSO() {
    return TOKEN_ACESSO;
  }

  public void setTOKEN_ACESSO(String TOKEN_ACESSO) {
    this.TOKEN_ACESSO = TOKEN_ACESSO;
  }

  public String getTOKEN_RENOVACAO() {
    return TOKEN_RENOVACAO;
  }

  public void setTOKEN_RENOVACAO(String TOKEN_RENOVACAO) {
    this.TOKEN_RENOVACAO = TOKEN_RENOVACAO;
  }

  public String getUSUARIO() {
    return USUARIO;
  }

  public void setUSUARIO(String USUARIO) {
    this.USUARIO = USUARIO;
  }

  public Integer getVERSAO_BANCO() {
    return VERSAO_BANCO;
  }

  public void setVERSAO_BANCO(Integer VERSAO_BANCO) {
    this.VERSAO_BANCO = VERSAO_BANCO;
  }

  public Integer getVERSAO_MINIMA_APK() {
    return VERSAO_MINIMA_APK;
  }

  public void setVERSAO_MINIMA_APK(Integer VERSAO_MINIMA_APK) {
    this.VERSAO_MINIMA_APK = VERSAO_MINIMA_APK;
  }
}
