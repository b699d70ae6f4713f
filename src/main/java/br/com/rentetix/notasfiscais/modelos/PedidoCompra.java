/*
 * Stores an order number as text and an item index as a boxed Integer, bound by Gson to NUMERO and
 * ITEM. A missing ITEM leaves the index null.
 */
package br.com.rentetix.notasfiscais.modelos;

import com.google.gson.annotations.SerializedName;

public class PedidoCompra {

    @SerializedName("NUMERO")
    private String numero;

    @SerializedName("ITEM")
    private Integer item;

    public String getNumero() {
        return numero;
    }

    public void setNumero(String numero) {
        this.numero = numero;
    }

    public Integer getItem() {
        return item;
    }

    public void setItem(Integer item) {
        this.item = item;
    }
}
