/*
 * Holds a seller's data: identity, unit, key, type code, maximum discount, location, offline and
 * sync flags, and a fixed permission list. Two setters normalize their input: the String overload
 * of setDESCONTO_MAXIMO and setLOCALIZACAO replace null or empty with a default. The other setters
 * store values as given.
 */
package com.soldanex.orders.configuracoes;

import java.io.Serializable;
import java.util.ArrayList;

public class BNVendedor implements Serializable {

    private final ArrayList<BNPermissao> PERMISSOES = new ArrayList<>();
    private String CODIGO = "";
    private String NOME = "";
    private String LOCALIZACAO = "0";
    private Double DESCONTO_MAXIMO = 100D;

    private String USUARIO = "";
    private String TIPO = BNUsuarioAPI.tipoNormal;

    private boolean trabalhandoOffline = false;
    private boolean sincronizarDadosAtivo = true;

    private String UNIDADE = "0";
    private String CHAVE = "";


    public BNVendedor() {
    }

    public ArrayList<BNPermissao> getPERMISSOES() {
        return PERMISSOES;
    }

    public Double getDESCONTO_MAXIMO() {
        return DESCONTO_MAXIMO;
    }

    public void setDESCONTO_MAXIMO(Double DESCONTO_MAXIMO) {
        this.DESCONTO_MAXIMO = DESCONTO_MAXIMO;
    }

    public void setDESCONTO_MAXIMO(String DESCONTO_MAXIMO) {
        // Null or empty becomes "100", so setDESCONTO_MAXIMO("") stores 100.0 and "12.5" stores
        // 12.5. Text that Double.valueOf cannot parse, such as "12,5", throws
        // NumberFormatException before the assignment, which leaves the old value in place.
        this.DESCONTO_MAXIMO = Double.valueOf(((DESCONTO_MAXIMO == null || DESCONTO_MAXIMO.isEmpty()) ? "100" : DESCONTO_MAXIMO));
    }

    public String getUSUARIO() {
        return USUARIO;
    }

    public void setUSUARIO(String USUARIO) {
        this.USUARIO = USUARIO;
    }

    public boolean isADMIN() {
        // True only when TIPO is exactly "1"; the default tipoNormal "3" gives false, and a TIPO
        // set to null makes this throw NullPointerException.
        return TIPO.equals("1");
    }

    public String getLOCALIZACAO() {
        return LOCALIZACAO;
    }

    public void setLOCALIZACAO(String LOCALIZACAO) {
        // Null or empty input becomes "0", which matches the field default; setUNIDADE does no
        // such replacement even though UNIDADE also defaults to "0".
        this.LOCALIZACAO = (LOCALIZACAO == null) || (LOCALIZACAO.isEmpty()) ? "0" : LOCALIZACAO;
    }

    public boolean isTrabalhandoOffline() {
        return trabalhandoOffline;
    }

    public void setTrabalhandoOffline(boolean trabalhandoOffline) {
        this.trabalhandoOffline = trabalhandoOffline;
    }

    public boolean isSincronizarDadosAtivo() {
        return sincronizarDadosAtivo;
    }

    public void setSincronizarDadosAtivo(boolean sincronizarDadosAtivo) {
        this.sincronizarDadosAtivo = sincronizarDadosAtivo;
    }

    public String getUNIDADE() {
        return UNIDADE;
    }

    public void setUNIDADE(String UNIDADE) {
        this.UNIDADE = UNIDADE;
    }

    public String getCHAVE() {
        return CHAVE;
    }

    public void setCHAVE(String CHAVE) {
        this.CHAVE = CHAVE;
    }

    public String getTIPO() {
        return TIPO;
    }

    public void setTIPO(String TIPO) {
        this.TIPO = TIPO;
    }

    public String getNOME() {
        return NOME;
    }

    public void setNOME(String NOME) {
        this.NOME = NOME;
    }

    public String getCODIGO() {
        return CODIGO;
    }

    public void setCODIGO(String CODIGO) {
        this.CODIGO = CODIGO;
    }
}
