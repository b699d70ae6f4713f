package com.soldanex.orders.componentes;

import java.math.BigDecimal;
import java.math.RoundingMode;

import br.com.soldanex.utils.BigDecimalEx;

/** Escreve um valor em reais por extenso (ex.: "cento e vinte e três reais e quarenta e cinco centavos"). */
public class FormatadorMoeda {

    private static final FormatadorMoeda instance = new FormatadorMoeda();

    private static final String[] UNIDADES = {"", "um", "dois", "três", "quatro", "cinco", "seis", "sete", "oito", "nove",
            "dez", "onze", "doze", "treze", "quatorze", "quinze", "dezesseis", "dezessete", "dezoito", "dezenove"};
    private static final String[] DEZENAS = {"", "", "vinte", "trinta", "quarenta", "cinquenta", "sessenta", "setenta", "oitenta", "noventa"};
    private static final String[] CENTENAS = {"", "cento", "duzentos", "trezentos", "quatrocentos", "quinhentos", "seiscentos",
            "setecentos", "oitocentos", "novecentos"};
    // {singular, plural} de cada grupo de três dígitos, do menor para o maior
    private static final String[][] GRUPOS = {{"", ""}, {"mil", "mil"}, {"milhão", "milhões"}, {"bilhão", "bilhões"}, {"trilhão", "trilhões"}};

    public static FormatadorMoeda getInstance() {
        return instance;
    }

    public String formatar(BigDecimalEx valor) {
        // The sign is dropped and the value is rounded half-up to cents, then taken in cents.
        // 123.456 becomes 12346: 123 reais and 46 centavos.
        BigDecimal centavosTotais = valor.bigDecimalValue().abs().setScale(2, RoundingMode.HALF_UP).movePointRight(2);
        long reais = centavosTotais.longValue() / 100;
        int centavos = (int) (centavosTotais.longValue() % 100);

        StringBuilder texto = new StringBuilder();
        if (reais > 0) {
            texto.append(extenso(reais));
            // "um milhão de reais", mas "um milhão e cem mil reais"
            texto.append(reais >= 1_000_000 && reais % 1_000_000 == 0 ? " de" : "");
            texto.append(reais == 1 ? " real" : " reais");
        }
        if (centavos > 0) {
            texto.append(reais > 0 ? " e " : "").append(extenso(centavos)).append(centavos == 1 ? " centavo" : " centavos");
        }
        // Zero, or less than half a centavo, gives "zero reais".
        return texto.length() == 0 ? "zero reais" : texto.toString();
    }

    private String extenso(long numero) {
        StringBuilder texto = new StringBuilder();
        for (int grupo = GRUPOS.length - 1; grupo >= 0; grupo--) {
            // Only five groups, up to trilhões, are read; digits from 10^15 upward are dropped.
            long divisor = (long) Math.pow(1000, grupo);
            int valorGrupo = (int) (numero / divisor % 1000);
            if (valorGrupo == 0) continue;

            if (texto.length() > 0) {
                // o último grupo leva "e" se for menor que cem ou centena redonda: "mil e vinte", "um milhão e quinhentos mil"
                boolean ultimo = numero % divisor == 0;
                // 1020 gives "mil e vinte". 1 500 000 gives "um milhão e quinhentos mil". 1 250
                // 000 gives "um milhão duzentos e cinquenta mil", with no "e".
                texto.append(ultimo && (valorGrupo < 100 || valorGrupo % 100 == 0) ? " e " : " ");
            }
            if (!(grupo == 1 && valorGrupo == 1)) { // "mil", não "um mil"
                texto.append(centenas(valorGrupo));
            }
            if (grupo > 0) {
                texto.append(grupo == 1 && valorGrupo == 1 ? "" : " ").append(GRUPOS[grupo][valorGrupo == 1 ? 0 : 1]);
            }
        }
        return texto.toString();
    }

    private String centenas(int numero) {
        // Exactly 100 is "cem"; 101 is "cento e um".
        if (numero == 100) return "cem";
        StringBuilder texto = new StringBuilder(CENTENAS[numero / 100]);
        int resto = numero % 100;
        if (resto > 0) {
            if (texto.length() > 0) texto.append(" e ");
            // Values under 20 come from UNIDADES. Otherwise the tens word is joined by "e" to the
            // units word, as in 45, "quarenta e cinco".
            if (resto < 20) {
                texto.append(UNIDADES[resto]);
            } else {
                texto.append(DEZENAS[resto / 10]);
                if (resto % 10 > 0) texto.append(" e ").append(UNIDADES[resto % 10]);
            }
        }
        return texto.toString();
    }
}
