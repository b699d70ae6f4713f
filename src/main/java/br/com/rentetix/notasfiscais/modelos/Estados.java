/*
 * Maps each Brazilian state to its IBGE numeric code, both for JSON and for lookup. When Gson
 * reads, a state can arrive as its code string or as its two-letter abbreviation, and both give
 * the same constant. When writing, Gson emits the code string. EX has no code of its own; it holds
 * -1 internally and is read and written only as "EX".
 */
package br.com.rentetix.notasfiscais.modelos;

import com.google.gson.annotations.SerializedName;

import java.util.Arrays;

public enum Estados {

    @SerializedName(value = "35", alternate = "SP") SP(35),
    @SerializedName(value = "42", alternate = "SC") SC(42),
    @SerializedName(value = "33", alternate = "RJ") RJ(33),
    @SerializedName(value = "52", alternate = "GO") GO(52),
    @SerializedName(value = "13", alternate = "AM") AM(13),
    @SerializedName(value = "31", alternate = "MG") MG(31),
    @SerializedName(value = "41", alternate = "PR") PR(41),
    @SerializedName(value = "53", alternate = "DF") DF(53),
    @SerializedName(value = "32", alternate = "ES") ES(32),
    @SerializedName(value = "29", alternate = "BA") BA(29),
    @SerializedName(value = "15", alternate = "PA") PA(15),
    @SerializedName(value = "23", alternate = "CE") CE(23),
    @SerializedName(value = "50", alternate = "MS") MS(50),
    @SerializedName(value = "21", alternate = "MA") MA(21),
    @SerializedName(value = "12", alternate = "AC") AC(12),
    @SerializedName(value = "27", alternate = "AL") AL(27),
    @SerializedName(value = "26", alternate = "PE") PE(26),
    @SerializedName(value = "14", alternate = "RR") RR(14),
    @SerializedName(value = "22", alternate = "PI") PI(22),
    @SerializedName(value = "25", alternate = "PB") PB(25),
    @SerializedName(value = "16", alternate = "AP") AP(16),
    @SerializedName(value = "51", alternate = "MT") MT(51),
    @SerializedName(value = "24", alternate = "RN") RN(24),
    @SerializedName(value = "43", alternate = "RS") RS(43),
    @SerializedName(value = "11", alternate = "RO") RO(11),
    @SerializedName(value = "28", alternate = "SE") SE(28),
    @SerializedName(value = "17", alternate = "TO") TO(17),
    @SerializedName("EX") EX(-1);

    private final int codigoIBGE;

    Estados(int codigoIBGE) {
        this.codigoIBGE = codigoIBGE;
    }

    /**
     * Scans values() in order and returns the first constant whose code matches, so 35 gives SP
     * and -1 gives EX. A code with no constant, such as 99, throws a RuntimeException instead of
     * returning null. This differs from the lookups in FormasEmissao and ModelosNotaFiscal, which
     * return null.
     */
    public static Estados getEstadoPorCodigoIBGE(int codigoIBGE) {
        return Arrays.stream(Estados.values())
                .filter(estados -> estados.codigoIBGE == codigoIBGE)
                .findFirst()
                .orElseThrow(() -> new RuntimeException("Estado não encontrado"));
    }

    public int getCodigoIBGE() {
        return codigoIBGE;
    }
}
