/*
 * Taxable units of measure, each pairing a code from "1" to "13" with an abbreviation such as
 * "KG", plus a lookup by code.
 */
package com.soldanex.orders.shared;

import java.util.Objects;

public enum UnidadeMedidaTributavel {

    UNIDADE("1", "UN"),
    QUILOGRAMA("2", "KG"),
    GRAMA("3", "G"),
    LITRO("4", "LT"),
    MEGAWATT_HORA("5", "MWHORA"),
    METRO("6", "METRO"),
    METRO_QUADRADO("7", "M2"),
    METRO_CUBICO("8", "M3"),
    MIL_UNIDADES("9", "1000UN"),
    PARES("10", "PARES"),
    QUILATE("11", "QUILAT"),
    TONEL_METRO_LIQUIDA("12", "TON"),
    DUZIA("13", "DUZIA");

    UnidadeMedidaTributavel(String codigo, String sigla) {
        this.codigo = codigo;
        this.sigla = sigla;
    }

    private final String codigo;
    private final String sigla;

    public String getCodigo() {
        return codigo;
    }

    public String getSigla() {
        return sigla;
    }

    /**
     * Linear scan over the constants; Objects.equals makes a null code return null instead of
     * throwing, and codes such as "14" or "01" also return null.
     */
    public static UnidadeMedidaTributavel getUsandoCodigo(final String codigo) {
        for (final UnidadeMedidaTributavel unidadeMedida : values())
            if (Objects.equals(unidadeMedida.codigo, codigo))
                return unidadeMedida;
        return null;
    }
}
