/*
 * Fixed set of countries, each tied to a string id.
 */
package com.soldanex.orders.componentes;

public enum Pais {
    BRASIL("1"),
    BOLIVIA("28"),
    PORTUGAL("174"),
    PARAGUAI("169"),
    OUTRO("0")
    ;

    private final String id;

    Pais(String id) {
        this.id = id;
    }

    public String getValue() {
        return this.id;
    }

    /**
     * Exact, case-sensitive match against each id; a null argument matches nothing.
     */
    public static boolean contains(String Value) {
        for (Pais p : values()) {
            if (p.getValue().equals(Value))
                return true;
        }
        return false;
    }
}
