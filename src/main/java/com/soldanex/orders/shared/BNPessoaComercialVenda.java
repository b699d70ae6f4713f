/*
 * Holds a person's sales terms as strings: credit limit, maximum discount, payment method and
 * terms, profile, purchase goal, price table and credit used. Two getters substitute defaults when
 * their values are missing.
 */
package com.soldanex.orders.shared;

import br.com.soldanex.pessoas.PessoaComercialVenda;

import java.io.Serializable;

public class BNPessoaComercialVenda implements Serializable, PessoaComercialVenda {


    /**
     * Codes for SITUACAO_CADASTRO; its default "1" equals ATIVO.
     */
    public final static String ATIVO = "1";
    public final static String INATIVO = "2";
    public final static String PROSPECTIVO = "3";
    public final static String NOVO_CLIENTE = "4";

    /**
     * LIMITE_CREDITO, META_COMPRA and CREDITO_UTILIZADO start as empty strings and are returned
     * unchanged, so callers must handle "" before any numeric conversion.
     */
    private String LIMITE_CREDITO = "";
    /**
     * Starts at "100", the same value getDESCONTO_MAXIMO falls back to.
     */
    private String DESCONTO_MAXIMO = "100";
    private String MEIO_PAGAMENTO = "";
    private String CONDICAO_PAGAMENTO = "";
    private String PERFIL = "0";
    private String PERFIL_RESTRICAO = "";
    private String META_COMPRA = "";
    private String SITUACAO_CADASTRO = "1";
    private String CREDITO_UTILIZADO = "";
    private String TABELA_PRECO = "";


    public String getLIMITE_CREDITO() {
        return LIMITE_CREDITO;
    }

    public void setLIMITE_CREDITO(String valor) {
        this.LIMITE_CREDITO = valor;
    }


    /**
     * Never returns null or empty: a null or "" field reads as "100", so callers always receive a
     * non-empty string.
     */
    @Override
    public String getDESCONTO_MAXIMO() {

        if ((this.DESCONTO_MAXIMO == null) || (this.DESCONTO_MAXIMO.isEmpty())) {
            return "100";
        }

        return this.DESCONTO_MAXIMO;
    }

    public void setDESCONTO_MAXIMO(String valor) {
        this.DESCONTO_MAXIMO = valor;
    }


    public String getMEIO_PAGAMENTO() {
        return MEIO_PAGAMENTO;
    }

    public void setMEIO_PAGAMENTO(String valor) {
        this.MEIO_PAGAMENTO = valor;
    }


    public String getCONDICAO_PAGAMENTO() {
        return CONDICAO_PAGAMENTO;
    }

    public void setCONDICAO_PAGAMENTO(String valor) {
        this.CONDICAO_PAGAMENTO = valor;
    }


    /**
     * Uses the same defaulting as getDESCONTO_MAXIMO, with "0" in place of "100". PERFIL_RESTRICAO
     * and the remaining fields are returned unchanged and may be empty.
     */
    public String getPERFIL() {

        if ((PERFIL == null) || (PERFIL.isEmpty())) {
            return "0";
        }

        return PERFIL;
    }

    public void setPERFIL(String valor) {
        this.PERFIL = valor;
    }


    public String getPERFIL_RESTRICAO() {
        return PERFIL_RESTRICAO;
    }

    public void setPERFIL_RESTRICAO(String valor) {
        this.PERFIL_RESTRICAO = valor;
    }


    public String getMETA_COMPRA() {
        return META_COMPRA;
    }

    public void setMETA_COMPRA(String valor) {
        this.META_COMPRA = valor;
    }


    public String getSITUACAO_CADASTRO() {
        return SITUACAO_CADASTRO;
    }

    public void setSITUACAO_CADASTRO(String valor) {
        this.SITUACAO_CADASTRO = valor;
    }


    public String getCREDITO_UTILIZADO() {
        return CREDITO_UTILIZADO;
    }

    public void setCREDITO_UTILIZADO(String valor) { this.CREDITO_UTILIZADO = valor; }

    public String getTABELA_PRECO() {
        return TABELA_PRECO;
    }

    public void setTABELA_PRECO(String valor) { this.TABELA_PRECO = valor; }


}
