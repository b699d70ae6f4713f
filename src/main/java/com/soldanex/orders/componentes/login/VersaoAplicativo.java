/*
 * Lists the app editions, each tied to a fixed string code that getValue returns.
 */
package com.soldanex.orders.componentes.login;

public enum VersaoAplicativo
{
    NENHUMA ("0"),
    PREMIUM ("1"),
    GRATUITA ("2");

    private final String id;
    private VersaoAplicativo(String id)
    {
        this.id = id;
    }

    public String getValue()
    {
        return id;
    }

}
