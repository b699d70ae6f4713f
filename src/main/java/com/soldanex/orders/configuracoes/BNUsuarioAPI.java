/*
 * Serializable bean for a user: code, login name, unit and country as text, a fixed permission
 * list, and a list of BNUsuarioLicenca entries, one per license link.
 */
package com.soldanex.orders.configuracoes;

import java.io.Serializable;
import java.util.ArrayList;

public class BNUsuarioAPI implements Serializable {

    /**
     * A type code shared with BNVendedor, whose TIPO starts with this value, so a new seller's
     * isADMIN returns false.
     */
    public static final String tipoNormal = "3";

    /**
     * The field is final and has no setter, so the list object itself never changes; callers fill
     * or clear it through getPERMISSOES.
     */
    private final ArrayList<BNPermissao> PERMISSOES = new ArrayList<>();
    private String CODIGO = "";
    private String USUARIO = "";
    private String UNIDADE = "";
    private String PAIS = "";
    /**
     * The setter replaces the whole list by reference and accepts null, unlike PERMISSOES, which
     * cannot be reassigned.
     */
    private ArrayList<BNUsuarioLicenca> USUARIOS = new ArrayList<>();

    public BNUsuarioAPI() {
    }

    public String getCODIGO() {
        return CODIGO;
    }

    public void setCODIGO(String CODIGO) {
        this.CODIGO = CODIGO;
    }

    public ArrayList<BNUsuarioLicenca> getUSUARIOS() {
        return USUARIOS;
    }

    public void setUSUARIOS(ArrayList<BNUsuarioLicenca> USUARIOS) {
        this.USUARIOS = USUARIOS;
    }

    public String getUSUARIO() {
        return USUARIO;
    }

    public void setUSUARIO(String USUARIO) {
        this.USUARIO = USUARIO;
    }

    public String getUNIDADE() {
        return UNIDADE;
    }

    public void setUNIDADE(String UNIDADE) {
        this.UNIDADE = UNIDADE;
    }

    public ArrayList<BNPermissao> getPERMISSOES() {
        return PERMISSOES;
    }

    public String getPAIS() {
        return PAIS;
    }

    public void setPAIS(String PAIS) {
        this.PAIS = PAIS;
    }
}
