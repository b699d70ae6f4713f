/*
 * Formats a double as text after rounding it to the given number of decimal places, two by
 * default, through BigDecimalEx.
 */
package com.soldanex.orders.printer;

import br.com.soldanex.utils.BigDecimalEx;

public class FormatterUtils {

    public static String formatarValor(double valor) {return formatarValor(valor, 2);}

    public static String formatarValor(double valor, int casasDecimais) {
        return new BigDecimalEx(Double.valueOf(valor)).arredondar(casasDecimais).formatar(casasDecimais);
    }
}
