/*
 * Holds a NOME and provides a static helper that builds a comma-separated column list from two
 * BeanTable definitions.
 */
package com.soldanex.orders.shared;

import com.soldanex.orders.componentes.Utils;
import com.soldanex.orders.componentes.database.BeanTable;

import java.util.ArrayList;

public class BNKit extends BNBase {
    private String NOME = "";

    /**
     * Walks origem's field names in the order its key set yields them. Each name that destino also
     * has is kept, and each other name becomes "'' AS name", so the list keeps origem's column
     * count. STATUS and PESQUISA_MOBILE are then always appended. For example, origem {CODIGO,
     * GRADE} and destino {CODIGO} give CODIGO, '' AS GRADE, STATUS, PESQUISA_MOBILE.
     */
    public static String montarCamposSQLUnionProdutos(BeanTable origem, BeanTable destino) {
        ArrayList<String> campos = new ArrayList<>();

        for (String campo : origem.getFields().keySet()) {
            if (destino.getFields().containsKey(campo)) {
                campos.add(campo);
            } else {
                campos.add("'' AS " + campo);
            }
        }

        campos.add("STATUS");
        campos.add("PESQUISA_MOBILE");

        return Utils.implode(",", campos);
    }

    public String getNOME() {
        return NOME;
    }

    public void setNOME(String value) {
        this.NOME = value;
    }
}
