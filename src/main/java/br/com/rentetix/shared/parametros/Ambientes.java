/*
 * Environment codes that Gson serializes as the strings "1" and "2" and that can be looked up from
 * their integer value.
 */
package br.com.rentetix.shared.parametros;

import com.google.gson.annotations.SerializedName;

import java.util.Arrays;

public enum Ambientes {
    @SerializedName("1")
    PRODUCAO(1),
    @SerializedName("2")
    HOMOLOGACAO(2);

    private final int valor;

    Ambientes(int valor) {
        this.valor = valor;
    }

    /**
     * Returns null for any value other than 1 or 2.
     */
    public static Ambientes getPorValor(int valor) {
        return Arrays.stream(Ambientes.values())
                .filter(e -> e.valor == valor)
                .findFirst()
                .orElse(null);
    }

    public int getValor() {
        return valor;
    }
}
