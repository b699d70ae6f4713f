/*
 * Records one stock entry of a product in a unit, identified by grid and location, with current,
 * reserved and internal quantities and a change date. Identifiers and quantities default to "0"
 * and the date to empty. Nothing in the class derives one quantity from another.
 */
package com.soldanex.orders.shared;

public class BNProdutoEstoque extends BNBase {
    private String UNIDADE              = "";
    private String PRODUTO              = "";
    /**
     * GRADE defaults to "0", matching BNProduto's GRADE default, for which possuiGrade returns
     * false.
     */
    private String GRADE                = "0";
    private String LOCALIZACAO          = "0";
    private String TIPO                 = "E"; // E = Estoque
    /**
     * Quantities are kept as strings starting at "0", so callers parse them before doing
     * arithmetic. Reserved and internal amounts are stored apart from the current amount and are
     * not subtracted from it here.
     */
    private String QUANTIDADE_ATUAL     = "0";
    private String QUANTIDADE_RESERVA   = "0";
    private String QUANTIDADE_INTERNA   = "0";
    private String DATA_ALTERACAO       = "";

    public String getUNIDADE() {
        return UNIDADE;
    }

    public void setUNIDADE(String UNIDADE) {
        this.UNIDADE = UNIDADE;
    }

    public String getPRODUTO() {
        return PRODUTO;
    }

    public void setPRODUTO(String PRODUTO) {
        this.PRODUTO = PRODUTO;
    }

    public String getGRADE() {
        return GRADE;
    }

    public void setGRADE(String GRADE) {
        this.GRADE = GRADE;
    }

    public String getLOCALIZACAO() {
        return LOCALIZACAO;
    }

    public void setLOCALIZACAO(String LOCALIZACAO) {
        this.LOCALIZACAO = LOCALIZACAO;
    }

    public String getQUANTIDADE_ATUAL() {
        return QUANTIDADE_ATUAL;
    }

    public void setQUANTIDADE_ATUAL(String QUANTIDADE_ATUAL) {
        this.QUANTIDADE_ATUAL = QUANTIDADE_ATUAL;
    }

    public String getDATA_ALTERACAO() {
        return DATA_ALTERACAO;
    }

    public void setDATA_ALTERACAO(String DATA_ALTERACAO) {
        this.DATA_ALTERACAO = DATA_ALTERACAO;
    }

    public String getQUANTIDADE_RESERVA() {
        return QUANTIDADE_RESERVA;
    }

    public void setQUANTIDADE_RESERVA(String QUANTIDADE_RESERVA) {
        this.QUANTIDADE_RESERVA = QUANTIDADE_RESERVA;
    }

    public String getQUANTIDADE_INTERNA() {
        return QUANTIDADE_INTERNA;
    }

    public void setQUANTIDADE_INTERNA(String QUANTIDADE_INTERNA) {
        this.QUANTIDADE_INTERNA = QUANTIDADE_INTERNA;
    }

    public String getTIPO() {
        return TIPO;
    }

    public void setTIPO(String TIPO) {
        this.TIPO = TIPO;
    }
}
