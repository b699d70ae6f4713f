/*
 * Serializable record implementing Cidade that holds CODIGO, ESTADO, NOME and CODIGO_IBGE as
 * strings with plain accessors.
 */
package com.soldanex.orders.shared;

import br.com.soldanex.pessoas.Cidade;

import java.io.Serializable;

public class BNCidade implements Serializable, Cidade {
    /**
     * The class does not extend BNBase, so CODIGO starts empty instead of as a generated UUID, and
     * the class has no STATUS or EXCLUIDO.
     */
    private String CODIGO = "";
    private String ESTADO = "";
    private String NOME = "";
    private String CODIGO_IBGE = "";

    public String getCODIGO() {
        return CODIGO;
    }

    public void setCODIGO(String value) {
        this.CODIGO = value;
    }

    public String getESTADO() {
        return ESTADO;
    }

    public void setESTADO(String value) {
        this.ESTADO = value;
    }

    public String getNOME() {
        return NOME;
    }

    public void setNOME(String value) {
        this.NOME = value;
    }

    public String getCODIGO_IBGE() {
        return CODIGO_IBGE;
    }

    public void setCODIGO_IBGE(String value) {
        this.CODIGO_IBGE = value;
    }
}
