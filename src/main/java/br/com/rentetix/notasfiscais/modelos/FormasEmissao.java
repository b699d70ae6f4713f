/*
 * Enumerates note emission forms and lets callers find a constant either by its numeric code or by
 * its constant name.
 */
package br.com.rentetix.notasfiscais.modelos;

import com.google.gson.annotations.SerializedName;

import java.util.Arrays;

public enum FormasEmissao {
    @SerializedName("1") NORMAL("1"),
    @SerializedName("2") FORMULARIO_SEGURANCA("2"),
    @SerializedName("4") EPEC("4"),
    @SerializedName("5") FORMULARIO_SEGURANCA_FS_DA("5"),
    @SerializedName("6") SVC_AN("6"),
    @SerializedName("7") SVC_RS("7"),
    /**
     * SVC carries the negative code -1, which is why getPorValorOuNome's code pattern accepts a
     * leading minus.
     */
    @SerializedName("-1") SVC("-1"),
    @SerializedName("9") NFCE_OFFLINE("9");

    private final String valor;

    FormasEmissao(String valor) {
        this.valor = valor;
    }

    /**
     * A string made only of digits, with an optional leading minus, is treated as a code, so "-1"
     * finds SVC and "9" finds NFCE_OFFLINE. Anything else, such as "svc_an", is matched by name
     * ignoring case. Both paths return null when nothing matches, and a null argument throws
     * because matches is called on it.
     */
    public static FormasEmissao getPorValorOuNome(String valorOuNome){
        if (valorOuNome.matches("^-?\\d+$"))
            return getPorValor(valorOuNome);
        else
            return getPorNome(valorOuNome);
    }

    private static FormasEmissao getPorValor(String valor) {
        return Arrays.stream(FormasEmissao.values())
                .filter(emissao -> emissao.valor.equals(valor))
                .findFirst().orElse(null);
    }

    private static FormasEmissao getPorNome(String nome) {
        return Arrays.stream(FormasEmissao.values())
                .filter(emissao -> emissao.name().toLowerCase().equals(nome.toLowerCase()))
                .findFirst().orElse(null);
    }

    public String getValor() {
        return valor;
    }
}
