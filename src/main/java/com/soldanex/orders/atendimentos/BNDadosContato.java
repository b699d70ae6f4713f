/*
 * Serializable bundle of contact data: lists of e-mail and phone texts and one address text.
 */
package com.soldanex.orders.atendimentos;

import java.io.Serializable;
import java.util.ArrayList;

public class BNDadosContato implements Serializable {
    /**
     * Both lists start empty and the getters return the live lists, so callers add entries
     * directly; the setters replace the reference and can leave a list null.
     */
    private ArrayList<String> EMAILS = new ArrayList<>();
    private ArrayList<String> TELEFONES = new ArrayList<>();
    private String ENDERECO = "";

    public ArrayList<String> getEMAILS() {
        return EMAILS;
    }

    public void setEMAILS(ArrayList<String> EMAILS) {
        this.EMAILS = EMAILS;
    }

    public ArrayList<String> getTELEFONES() {
        return TELEFONES;
    }

    public void setTELEFONES(ArrayList<String> TELEFONES) {
        this.TELEFONES = TELEFONES;
    }

    public String getENDERECO() {
        return ENDERECO;
    }

    public void setENDERECO(String ENDERECO) {
        this.ENDERECO = ENDERECO;
    }
}
