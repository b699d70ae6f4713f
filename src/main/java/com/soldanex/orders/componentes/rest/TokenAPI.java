/*
 * Serializable token data with lowercase field names and the same defaults as BNDadosToken: empty
 * strings, BuildConfig.versaoBanco and a minimum APK version of 215. It has no license field, and
 * BNDadosToken's constructor copies each of its values.
 */
package com.soldanex.orders.componentes.rest;

import com.soldanex.orders.BuildConfig;

import java.io.Serializable;

public class TokenAPI implements Serializable {

  private String token_acesso = "";
  private String token_renovacao = "";
  private String usuario = "";
  private Integer versao_banco = BuildConfig.versaoBanco;
  private Integer versao_minima_apk = 215;

  public String getToken_acesso() {
    return token_acesso;
  }

  public void setToken_acesso(String token_acesso) {
    this.token_acesso = token_acesso;
  }

  public String getToken_renovacao() {
    return token_renovacao;
  }

  public void setToken_renovacao(String token_renovacao) {
    this.token_renovacao = token_renovacao;
  }

  public String getUsuario() {
    return usuario;
  }

  public void setUsuario(String usuario) {
    this.usuario = usuario;
  }

  public Integer getVersao_banco() {
    return versao_banco;
  }

  public void setVersao_banco(Integer versao_banco) {
    this.versao_banco = versao_banco;
  }

  public Integer getVersao_minima_apk() {
    return versao_minima_apk;
  }

  public void setVersao_minima_apk(Integer versao_minima_apk) {
    this.versao_minima_apk = versao_minima_apk;
  }
}
