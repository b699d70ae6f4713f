/*
 * Formats a BigDecimal with a DecimalFormat pattern and pt-BR symbols, truncating extra digits
 * through RoundingMode.DOWN, so 1234.567 with #,##0.00 gives 1.234,56.
 */
package br.com.soldanex.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class FormatadorNumerico {

	public static String formatarDouble(BigDecimal valor, String formato) {
		final DecimalFormat formatador = new DecimalFormat(formato,
			new DecimalFormatSymbols(new Locale("pt", "BR")));
		formatador.setRoundingMode(RoundingMode.DOWN);
		return formatador.format(valor);
	}
}
