/*
 * Names a file attached to a product by a type and a name, both empty strings until set.
 */
package com.soldanex.orders.shared;

public class BNProdutoArquivo extends BNBase {
    private String TIPO = "";
    private String NOME = "";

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
}
