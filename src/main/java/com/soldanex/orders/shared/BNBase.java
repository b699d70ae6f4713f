/*
 * Base class for several records here: it gives each instance a string identifier, a status and a
 * deletion marker, and makes every subclass Serializable.
 */
package com.soldanex.orders.shared;

import br.com.soldanex.tributacao.HasCodigo;

import java.io.Serializable;
import java.util.UUID;

public class BNBase implements HasCodigo, Serializable {
    /**
     * Each new instance gets a fresh random UUID string, so two objects built without setCODIGO do
     * not share a code; BNNCM overwrites it in its constructor.
     */
    private String CODIGO = UUID.randomUUID().toString();
    private String STATUS = "";
    /**
     * EXCLUIDO starts as "N" and is a string, not a boolean.
     */
    private String EXCLUIDO = "N";

    public String getCODIGO() {
        return CODIGO;
    }

    public void setCODIGO(String value) {
        this.CODIGO = value;
    }

    public String getSTATUS() {
        return STATUS;
    }

    public void setSTATUS(String value) {
        this.STATUS = value;
    }

    public String getEXCLUIDO() {
        return EXCLUIDO;
    }

    public void setEXCLUIDO(String value) {
        this.EXCLUIDO = value;
    }
}
