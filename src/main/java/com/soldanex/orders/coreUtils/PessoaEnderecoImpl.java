/*
 * Holds a person's address as a PessoaEndereco, either empty or filled from a BNPessoaEndereco.
 * The mapping constructor rebuilds the country, state and city as new BN objects, each carrying
 * only a code, a name or acronym, and an official code. It copies the street-level strings as they
 * are given. After construction each field can be replaced through its setter, which stores the
 * argument unchanged.
 */
package com.soldanex.orders.coreUtils;

import br.com.soldanex.pessoas.Cidade;
import br.com.soldanex.pessoas.Estado;
import br.com.soldanex.pessoas.Pais;
import br.com.soldanex.pessoas.PessoaEndereco;

import com.soldanex.orders.shared.BNCidade;
import com.soldanex.orders.shared.BNEstado;
import com.soldanex.orders.shared.BNPais;
import com.soldanex.orders.shared.BNPessoaEndereco;

public
class PessoaEnderecoImpl implements PessoaEndereco {
  /**
   * These defaults give an address built with the no-arg constructor, or from null, non-null
   * nested objects and empty strings rather than nulls.
   */
  private Pais PAIS = new BNPais();
  private Cidade CIDADE = new BNCidade();
  private Estado ESTADO = new BNEstado();
  private String CEP = "";
  private String ENDERECO = "";
  private String NUMERO = "";
  private String COMPLEMENTO = "";
  private String BAIRRO = "";
  private String CODIGO = "";

  public
  PessoaEnderecoImpl() {}

  public
  PessoaEnderecoImpl(BNPessoaEndereco endereco) {
    // A null source leaves the defaults above in place instead of failing.
    if (endereco == null) return;
    // Definir PAIS
    BNPais pais = new BNPais();
    // getPAIS(), getESTADO() and getCIDADE() are dereferenced without checks, so the source must
    // carry all three. Building new objects means later changes to the source's nested objects do
    // not reach this address.
    pais.setCODIGO(endereco.getPAIS().getCODIGO());
    pais.setNOME(endereco.getPAIS().getNOME());
    pais.setCODIGO_BACEN(endereco.getPAIS().getCODIGO_BACEN());

    this.PAIS = pais;

    // Definir ESTADO
    BNEstado estado = new BNEstado();
    estado.setCODIGO(endereco.getESTADO().getCODIGO());
    estado.setSIGLA(endereco.getESTADO().getSIGLA());
    estado.setCODIGO_IBGE(endereco.getESTADO().getCODIGO_IBGE());

    this.ESTADO = estado;

    // Definir CIDADE
    BNCidade cidade = new BNCidade();
    cidade.setCODIGO(endereco.getCIDADE().getCODIGO());
    cidade.setNOME(endereco.getCIDADE().getNOME());
    cidade.setCODIGO_IBGE(endereco.getCIDADE().getCODIGO_IBGE());

    this.CIDADE = cidade;

    // Mapear dados Gerais sobre o endereço da pessoa
    this.CEP         = endereco.getCEP();
    // These strings, like CEP above, are copied as returned, so a null from the source replaces
    // the empty-string default with null.
    this.ENDERECO    = endereco.getENDERECO();
    this.NUMERO      = endereco.getNUMERO();
    this.COMPLEMENTO = endereco.getCOMPLEMENTO();
    this.BAIRRO      = endereco.getBAIRRO();
    this.CODIGO      = endereco.getCODIGO();
  }

  public
  Pais getPAIS() {
    return this.PAIS;
  }

  public
  void setPAIS(Pais PAIS) {
    this.PAIS = PAIS;
  }

  public
  Cidade getCIDADE() {
    return this.CIDADE;
  }

  public
  void setCIDADE(Cidade CIDADE) {
    this.CIDADE = CIDADE;
  }

  public
  Estado getESTADO() {
    return this.ESTADO;
  }

  public
  void setESTADO(Estado ESTADO) {
    this.ESTADO = ESTADO;
  }

  public
  String getCEP() {
    return this.CEP;
  }

  public
  void setCEP(String CEP) {
    this.CEP = CEP;
  }

  public
  String getENDERECO() {
    return this.ENDERECO;
  }

  public
  void setENDERECO(String ENDERECO) {
    this.ENDERECO = ENDERECO;
  }

  public
  String getNUMERO() {
    return this.NUMERO;
  }

  public
  void setNUMERO(String NUMERO) {
    this.NUMERO = NUMERO;
  }

  public
  String getCOMPLEMENTO() {
    return this.COMPLEMENTO;
  }

  public
  void setCOMPLEMENTO(String COMPLEMENTO) {
    this.COMPLEMENTO = COMPLEMENTO;
  }

  public
  String getBAIRRO() {
    return this.BAIRRO;
  }

  public
  void setBAIRRO(String BAIRRO) {
    this.BAIRRO = BAIRRO;
  }

  public
  String getCODIGO() {
    return this.CODIGO;
  }

  public
  void setCODIGO(String CODIGO) {
    this.CODIGO = CODIGO;
  }
}
