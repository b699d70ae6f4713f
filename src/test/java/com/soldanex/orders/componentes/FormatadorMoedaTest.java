/*
 * Checks how amounts are spelled out in Portuguese words for promissory notes, covering "e" joins,
 * "mil", millions with "de reais", cents alone, and zero.
 */
package com.soldanex.orders.componentes;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import br.com.soldanex.utils.BigDecimalEx;

public class FormatadorMoedaTest {

    /**
     * BigDecimalEx is built from the string, so the amounts keep exactly the digits written.
     */
    private static String extenso(String valor) {
        return FormatadorMoeda.getInstance().formatar(new BigDecimalEx(valor));
    }

    @Test
    public void escreveValoresDaNotaPromissoriaPorExtenso() {
        assertEquals("cento e vinte e três reais e quarenta e cinco centavos", extenso("123.45"));
        assertEquals("um real e um centavo", extenso("1.01"));
        assertEquals("cem reais", extenso("100"));
        assertEquals("mil e vinte reais", extenso("1020"));
        assertEquals("mil duzentos e trinta reais e cinquenta centavos", extenso("1230.5"));
        assertEquals("dois mil e quinhentos reais", extenso("2500"));
        assertEquals("um milhão e quinhentos mil reais", extenso("1500000"));
        assertEquals("dois milhões de reais", extenso("2000000"));
        // 0.149 is rounded to 0.15 rather than cut to 0.14, and with no reais only the cents are
        // spelled.
        assertEquals("quinze centavos", extenso("0.149"));
        assertEquals("zero reais", extenso("0"));
    }
}
