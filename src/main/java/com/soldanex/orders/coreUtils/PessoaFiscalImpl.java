/*
 * Keeps a person's tax settings as read-only strings, set once when the object is built and
 * exposed only through getters.
 */
package com.soldanex.orders.coreUtils;

import br.com.soldanex.pessoas.PessoaFiscal;

import com.soldanex.orders.shared.BNPessoaFiscal;

/**
 * Implementação da interface br.com.soldanex.pessoas.PessoaFiscal
 */
public
class PessoaFiscalImpl implements PessoaFiscal {
  /**
   * All flags except the presumed-credit one default to an empty string.
   */
  private String REGIME_TRIBUTARIO        = "";
  private String ICMS_NAO_CONTRIBUINTE    = "";
  private String ICMS_ST_REGIME_ESPECIAL  = "";
  private String ICMS_GERAR_CREDITO       = "";
  /**
   * Only the no-arg constructor keeps this "N"; the mapping constructor overwrites it with
   * whatever the source returns, including null.
   */
  private String ICMS_GERAR_CREDITO_PRESUMIDO = "N";
  private String CONSUMIDOR_FINAL         = "";

  public
  PessoaFiscalImpl() {}

  /**
   * Inicializar valores de acordo com a model padronizada de dados
   */
  public
  PessoaFiscalImpl(BNPessoaFiscal fiscal) {
    // fiscal is read with no null check, so it must not be null; each value it returns, null
    // included, replaces the defaults above.
    REGIME_TRIBUTARIO       = fiscal.getREGIME_TRIBUTARIO();
    ICMS_NAO_CONTRIBUINTE   = fiscal.getICMS_NAO_CONTRIBUINTE();
    ICMS_ST_REGIME_ESPECIAL = fiscal.getICMS_ST_REGIME_ESPECIAL();
    ICMS_GERAR_CREDITO      = fiscal.getICMS_GERAR_CREDITO();
    ICMS_GERAR_CREDITO_PRESUMIDO = fiscal.getICMS_GERAR_CREDITO_PRESUMIDO();
    CONSUMIDOR_FINAL       = fiscal.getCONSUMIDOR_FINAL();
  }

  public
  String getREGIME_TRIBUTARIO() {
    return this.REGIME_TRIBUTARIO;
  }

  public
  String getICMS_NAO_CONTRIBUINTE() {
    return this.ICMS_NAO_CONTRIBUINTE;
  }

  public
  String getICMS_ST_REGIME_ESPECIAL() {
    return this.ICMS_ST_REGIME_ESPECIAL;
  }

  public
  String getICMS_GERAR_CREDITO() {
    return this.ICMS_GERAR_CREDITO;
  }

  public
  String getCONSUMIDOR_FINAL() {
    return this.CONSUMIDOR_FINAL;
  }

  public
  String getICMS_GERAR_CREDITO_PRESUMIDO() {
    return this.ICMS_GERAR_CREDITO_PRESUMIDO;
  }
}
