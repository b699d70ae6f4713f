/*
 * Serializable pair of a DESCRICAO string and an IDIOMA string.
 */
package com.soldanex.orders.shared;

import java.io.Serializable;

public class BNIdioma implements Serializable {
    private String DESCRICAO;
    private String IDIOMA;

    /**
     * This is the only declared constructor, so every instance needs both values up front; there
     * is no no-argument constructor.
     */
    public BNIdioma(String descricao, String idioma) {
        DESCRICAO = descricao;
        IDIOMA = idioma;
    }

    public String getDESCRICAO() {
        return DESCRICAO;
    }

    public void setDESCRICAO(String value) {
        this.DESCRICAO = value;
    }

    public String getIDIOMA() {
        return IDIOMA;
    }

    public void setIDIOMA(String value) {
        this.IDIOMA = value;
    }
}
