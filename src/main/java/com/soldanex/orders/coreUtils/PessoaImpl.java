/*
 * Flattens a BNPessoa into the Pessoa interface: e-mail and phone become plain strings, and tax
 * data and address are rewrapped in PessoaFiscalImpl and PessoaEnderecoImpl. Commercial data is
 * kept as the same object. Relationships are copied into a list the object owns, which
 * getRELACIONAMENTOS hands out directly, so callers editing it change this person. Apart from
 * setENDERECO, nothing changes after construction.
 */
package com.soldanex.orders.coreUtils;

import br.com.soldanex.pessoas.Pessoa;
import br.com.soldanex.pessoas.PessoaComercialVenda;
import br.com.soldanex.pessoas.PessoaEndereco;
import br.com.soldanex.pessoas.PessoaFiscal;
import br.com.soldanex.pessoas.PessoaRelacionamento;

import com.soldanex.orders.shared.BNPessoa;
import com.soldanex.orders.shared.BNPessoaComercialVenda;

import java.util.ArrayList;

/**
 * Implementação da interface br.com.soldanex.pessoas.Pessoa
 */
public
class PessoaImpl implements Pessoa {
  /**
   * The defaults below remain only when the constructor is given null; with a non-null source each
   * field is reassigned or, for RELACIONAMENTOS, filled.
   */
  private String CODIGO = "";
  private String NOME = "";
  private String APELIDO = "";
  private String NACIONALIDADE = "";
  private String TIPO_PESSOA = "";
  private String DOCUMENTO = "";
  private String DOCUMENTO2 = "";
  private String REGIAO = "";
  private String EMAIL = "";
  private String TELEFONE = "";
  private PessoaComercialVenda COMERCIAL_VENDA = new BNPessoaComercialVenda();
  private PessoaEndereco ENDERECO = new PessoaEnderecoImpl();
  private PessoaFiscal DADOS_FISCAIS = new PessoaFiscalImpl();
  private ArrayList<PessoaRelacionamento> RELACIONAMENTOS = new ArrayList<>();

  /**
   * Mapeamento a partir de BNPessoa
   */
  public 
  PessoaImpl(BNPessoa pessoa) {
    if (pessoa == null) return;
    this.CODIGO        = pessoa.getCODIGO();
    this.NOME          = pessoa.getNOME();
    this.APELIDO       = pessoa.getAPELIDO();
    this.NACIONALIDADE = pessoa.getNACIONALIDADE();
    this.TIPO_PESSOA   = pessoa.getTIPO_PESSOA();
    this.DOCUMENTO     = pessoa.getDOCUMENTO();
    this.DOCUMENTO2    = pessoa.getDOCUMENTO2();
    this.REGIAO        = pessoa.getREGIAO();
    // Only the list is new; the relationship objects themselves are shared with the source, and
    // the source list must not be null.
    this.RELACIONAMENTOS.addAll(pessoa.getRELACIONAMENTOS());

    // The e-mail and phone holders are dereferenced unchecked, so the source must provide both;
    // the phone is stored in its formatted form.
    this.EMAIL         = pessoa.getEMAIL().getEMAIL();
    this.TELEFONE      = pessoa.getTELEFONE().getTelefoneFormatado();
    this.COMERCIAL_VENDA = pessoa.getCOMERCIAL_VENDA();
    // getDADOS_FISCAIS() must be non-null because PessoaFiscalImpl reads it without a check.
    this.DADOS_FISCAIS   = new PessoaFiscalImpl(pessoa.getDADOS_FISCAIS());
    
    // An address is mapped only when the source has a main address and a non-empty address list;
    // otherwise ENDERECO becomes null. So, unlike a person built from null, getENDERECO can return
    // null here.
    if (pessoa.getENDERECO() != null && !pessoa.getENDERECOS().isEmpty()) {
      this.ENDERECO = new PessoaEnderecoImpl(pessoa.getENDERECO());
    } else {
      this.ENDERECO = null;
    }
  }

  public
  String getNOME() {
    return this.NOME;
  }

  public
  String getAPELIDO() {
    return this.APELIDO;
  }

  public
  String getNACIONALIDADE() {
    return this.NACIONALIDADE;
  }

  public
  String getTIPO_PESSOA() {
    return this.TIPO_PESSOA;
  }

  public
  String getDOCUMENTO() {
    return this.DOCUMENTO;
  }

  public
  String getDOCUMENTO2() {
    return this.DOCUMENTO2;
  }

  public
  String getEMAIL() {
    return this.EMAIL;
  }

  public
  String getTELEFONE() {
    return this.TELEFONE;
  }

  public
  PessoaEndereco getENDERECO() {
    return this.ENDERECO;
  }

  public String getREGIAO() {
    return this.REGIAO;
  }
  
  public void setENDERECO(PessoaEndereco endereco) {
    this.ENDERECO = endereco;
  }

  public
  PessoaFiscal getDADOS_FISCAIS() {
    return this.DADOS_FISCAIS;
  }

  public
  PessoaComercialVenda getCOMERCIAL_VENDA() {
    return this.COMERCIAL_VENDA;
  }

  public
  ArrayList<PessoaRelacionamento> getRELACIONAMENTOS() {
    return this.RELACIONAMENTOS;
  }

  public
  String getCODIGO() {
    return this.CODIGO;
  }
}
