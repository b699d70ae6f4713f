/*
 * Decimal wrapper around one final BigDecimal. Arithmetic, rounding and percentage methods return
 * new instances instead of altering this one, usually by passing the BigDecimal result through
 * toPlainString and the String constructor. That constructor, and the Double and copy constructors
 * behind it, normalise text with stringToDoubleString, so both Brazilian notation such as 1.234,56
 * and plain 1234.56 are accepted. The int, long, Double, String and BigDecimalEx overloads funnel
 * into the BigDecimal versions. arredondar does half-even rounding on digits produced by formatar,
 * and all formatting goes through FormatadorNumerico.
 */
package br.com.soldanex.utils;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;

@SuppressWarnings({"WeakerAccess", "unused"})
public class BigDecimalEx implements Serializable {

	// Shared constant one, used as the base in somarPercentual and subtrairPercentual.
	public static final BigDecimalEx um = new BigDecimalEx(1);

	private final BigDecimal bigDecimal;

	public BigDecimalEx() {
		this(0);
	}

	public BigDecimalEx(final int valor) {
		bigDecimal = new BigDecimal(valor);
	}

	public BigDecimalEx(final long valor) {
		bigDecimal = new BigDecimal(valor);
	}

	// A null Double becomes zero. Exponent text from String.valueOf, such as 1.0E-5, passes
	// through stringToDoubleString unchanged and is accepted by the BigDecimal String constructor.
	public BigDecimalEx(final Double valor) {
		Double valorSeguro = (valor == null ? 0.0 : valor);
		bigDecimal = new BigDecimal(stringToDoubleString(String.valueOf(valorSeguro)));
	}

	// Turns pt-BR or plain number text into BigDecimal syntax; null, blank, a lone dot or a lone
	// comma give 0.00. The decimal separator is chosen by position: a comma with no dot, or after
	// the first dot, is decimal; several dots are grouping; otherwise commas are grouping.
	private static String stringToDoubleString(final String texto) {
		String texto1 = texto;
		if (texto1 != null) texto1 = texto1.trim();
		if (texto1 == null || texto1.equals("") || texto1.equals(".") || texto1.equals(",")) {
			texto1 = "0.00";
		}
		else {
			final int posPonto = texto1.indexOf('.');
			final int posVirgula = texto1.indexOf(',');
			// 1.234,56 becomes 1234.56 and 12,5 becomes 12.5.
			if (posVirgula > -1 && (posPonto == -1 || posVirgula > posPonto)) {
				texto1 = texto1.replaceAll("\\.", "").replace(',', '.');
			}
			else if (texto1.lastIndexOf(".") > posPonto) {
				texto1 = texto1.replaceAll("\\.", "");
			}
			else {
				texto1 = texto1.replaceAll(",", "");
			}
		}
		return texto1;
	}

	// A null source yields zero; otherwise the value is rebuilt from its plain string.
	public BigDecimalEx(final BigDecimalEx valor) {
		this(valor == null ? "0" : valor.toPlainString());
	}

	public BigDecimalEx(final String texto) {
		bigDecimal = new BigDecimal(stringToDoubleString(texto));
	}

	private String toPlainString() {
		return bigDecimal.toPlainString();
	}

	public BigDecimalEx add(final int valor) {
		return add(new BigDecimalEx(valor));
	}

	public BigDecimalEx add(final BigDecimalEx valor) {
		return add(new BigDecimal(valor.toPlainString()));
	}

	public BigDecimalEx add(final BigDecimal valor) {
		return new BigDecimalEx(bigDecimal.add(valor).toPlainString());
	}

	public BigDecimalEx add(final Double valor) {
		return add(new BigDecimalEx(valor));
	}

	public BigDecimalEx add(final long valor) {
		return add(new BigDecimalEx(valor));
	}

	public BigDecimalEx add(final String valor) {
		return add(new BigDecimalEx(valor));
	}

	public BigDecimalEx add(final BigDecimal valor, final MathContext mc) {
		return new BigDecimalEx(bigDecimal.add(valor, mc).toPlainString());
	}

	public BigDecimalEx subtract(final long valor) {
		return subtract(new BigDecimalEx(valor));
	}

	public BigDecimalEx subtract(final BigDecimalEx valor) {
		return subtract(new BigDecimal(valor.toPlainString()));
	}

	public BigDecimalEx subtract(final BigDecimal valor) {
		return new BigDecimalEx(bigDecimal.subtract(valor).toPlainString());
	}

	public BigDecimalEx subtract(final String valor) {
		return subtract(new BigDecimalEx(valor));
	}

	public BigDecimalEx subtract(final BigDecimal valor, final MathContext mc) {
		return new BigDecimalEx(bigDecimal.subtract(valor, mc).toPlainString());
	}

	public BigDecimalEx multiply(final int valor) {
		return multiply(new BigDecimalEx(valor));
	}

	public BigDecimalEx multiply(final long valor) {
		return multiply(new BigDecimalEx(valor));
	}

	public BigDecimalEx multiply(final BigDecimalEx valor) {
		return multiply(new BigDecimal(valor.toPlainString()));
	}

	public BigDecimalEx multiply(final BigDecimal valor) {
		return new BigDecimalEx(bigDecimal.multiply(valor).toPlainString());
	}

	public BigDecimalEx multiply(final Double valor) {
		return multiply(new BigDecimalEx(valor));
	}

	public BigDecimalEx multiply(final String valor) {
		return multiply(new BigDecimalEx(valor));
	}

	public BigDecimalEx multiply(final BigDecimal valor, final MathContext mc) {
		return new BigDecimalEx(bigDecimal.multiply(valor, mc).toPlainString());
	}

	public BigDecimalEx divide(final long valor) {
		return divide(new BigDecimalEx(valor));
	}

	public BigDecimalEx divide(final BigDecimalEx valor) {
		return divide(new BigDecimal(valor.toPlainString()));
	}

	// The int, long, double, String and BigDecimalEx overloads all end here with 10 decimal places
	// and HALF_UP, so 1 divided by 3 gives 0.3333333333. A zero divisor makes BigDecimal throw
	// ArithmeticException.
	public BigDecimalEx divide(final BigDecimal valor) {
		return divide(valor, 10, RoundingMode.HALF_UP);
	}

	public BigDecimalEx divide(final BigDecimal valor, final int scale, final RoundingMode roundingMode) {
		return new BigDecimalEx(bigDecimal.divide(valor, scale, roundingMode).toPlainString());
	}

	public BigDecimalEx divide(final double valor) {
		return divide(new BigDecimalEx(valor));
	}

	public BigDecimalEx divide(final String valor) {
		return divide(new BigDecimalEx(valor));
	}

	public BigDecimalEx divide(final BigDecimal valor, final MathContext mc) {
		return new BigDecimalEx(bigDecimal.divide(valor, mc).toPlainString());
	}

	public BigDecimalEx divide(final BigDecimal valor, final int scale, final int roundingMode) {
		return new BigDecimalEx(bigDecimal.divide(valor, scale, roundingMode).toPlainString());
	}

	// Keeps this value's own scale, so the decimal places of the result follow the dividend rather
	// than a fixed 10.
	public BigDecimalEx divide(final BigDecimal valor, final RoundingMode ALMODA_DIVISAO) {
		return new BigDecimalEx(bigDecimal.divide(valor, ALMODA_DIVISAO).toPlainString());
	}

	public BigDecimalEx divide(final BigDecimal valor, final int scale) {
		return new BigDecimalEx(bigDecimal.divide(valor, scale, RoundingMode.HALF_UP).toPlainString());
	}

	public BigDecimalEx abs() {
		return new BigDecimalEx(bigDecimal.abs().toString());
	}

	public BigDecimalEx remainder(final int valor) {
		return remainder(new BigDecimalEx(valor));
	}

	public BigDecimalEx remainder(final BigDecimalEx valor) {
		return remainder(new BigDecimal(valor.toPlainString()));
	}

	public BigDecimalEx remainder(final BigDecimal valor) {
		return new BigDecimalEx(bigDecimal.remainder(valor).toPlainString());
	}

	public BigDecimalEx remainder(final BigDecimal valor, final MathContext mc) {
		return new BigDecimalEx(bigDecimal.remainder(valor, mc).toPlainString());
	}

	public BigDecimalEx arredondar() {
		return arredondar(2);
	}

	public BigDecimalEx arredondar(final String casaDecimaisStr) {
		final int casaDecimais = Integer.valueOf(casaDecimaisStr);
		return arredondar(casaDecimais);
	}

	// Rounds half-even on text digits, with negative place counts treated as 0. The value is
	// formatted with ten extra decimals, and the last kept digit goes up only when the dropped
	// part is above half, or is exactly half and that digit is odd. At 2 places, 2.345 gives 2.34
	// while 2.355 gives 2.36.
	public BigDecimalEx arredondar(final int casasDecimais) {
		int casasDecimais1 = casasDecimais;
		if (casasDecimais1 < 0) casasDecimais1 = 0;

		final String numeroArredondar;
		// The substring arithmetic below relies on this text ending in casasDecimais1 + 10
		// fraction digits; removing the pt-BR grouping dots and decimal comma leaves only digits,
		// so 2.345 at 2 places becomes 2345000000000.
		numeroArredondar = formatar(casasDecimais1 + 10, false).replaceAll("\\.", "")
				.replaceAll(",", "");

		final boolean isNegativo = numeroArredondar.startsWith("-");

		String numero = (isNegativo ? numeroArredondar.replace("-", "") : numeroArredondar);

		int tam = numero.length();
		// ultimo is the last nine digits, penultimo the first dropped digit and antepenultimo the
		// last kept one. For 2345000000000 these are 0, 5 and 4, and parteInteira is 23.
		final int ultimo = Integer.valueOf(numero.substring(tam - 9));
		final int penultimo = Integer.valueOf(numero.substring(tam - 10, tam - 9));
		final int antepenultimo = Integer.valueOf(numero.substring(tam - 11, tam - 10));
		String parteInteira = numero.substring(0, tam - 11);

		boolean deve = (penultimo > 5) || (penultimo == 5 && (ultimo > 0 || antepenultimo % 2 != 0));

		if (deve) {
			// A kept 9 carries into the digits before it. For 9.995, 99 becomes 100, and tam grows
			// by one so the later split still lands right, giving 10.00. Leading zeros dropped by
			// the BigDecimal addition are padded back, so 0.095 keeps 00 → 01 and gives 0.10.
			if (antepenultimo == 9) {
				final int qntZeros = parteInteira.length();
				if (qntZeros != 0) {
					parteInteira = new BigDecimal(parteInteira).add(BigDecimal.ONE).toPlainString();
				}
				else {
					parteInteira = "1";
				}
				if (parteInteira.length() < qntZeros) {
					parteInteira = StringsUtils.colocarZeros(parteInteira, qntZeros);
				}
				else if (parteInteira.length() > qntZeros) {
					tam += parteInteira.length() - qntZeros;
				}
				parteInteira = parteInteira + "0";
			}
			else {
				parteInteira = parteInteira + (antepenultimo + 1);
			}
		}
		else {
			parteInteira = parteInteira + antepenultimo;
		}

		String result;
		// parteInteira now holds tam - 10 digits, of which the last casasDecimais1 are the
		// fraction, so 234 with 2 places splits into 2 and 34.
		if (casasDecimais1 > 0) {
			result = parteInteira.substring(0, tam - casasDecimais1 - 10) +
					"." + parteInteira.substring(tam - casasDecimais1 - 10, tam - 10);
		}
		else {
			result = parteInteira.substring(0, tam - 10);
		}
		// Rounding worked on the magnitude, so the sign is restored last and negatives round
		// symmetrically: -2.355 gives -2.36.
		if (isNegativo) {
			result = "-" + result;
		}

		return new BigDecimalEx(result);
	}

	public BigDecimalEx truncar() {
		return truncar(2);
	}

	// Cuts extra digits toward zero without rounding: 2.349 and -2.349 give 2.34 and -2.34.
	public BigDecimalEx truncar(final int casasDecimais) {
		final String parteInteira = bigDecimal.setScale(casasDecimais, RoundingMode.DOWN).toPlainString();
		return new BigDecimalEx(parteInteira);
	}

	public BigDecimalEx valorPercentual(final int percentual) {
		return valorPercentual(new BigDecimalEx(percentual), 2);
	}

	public BigDecimalEx valorPercentual(final int percentual, final int casasArredondamento) {
		return valorPercentual(new BigDecimalEx(percentual), casasArredondamento);
	}

	public BigDecimalEx valorPercentual(final String percentual) {
		final BigDecimalEx perc = new BigDecimalEx(percentual);
		return valorPercentual(perc, 2);
	}

	public BigDecimalEx valorPercentual(final String percentual, final int casasArredondamento) {
		final BigDecimalEx perc = new BigDecimalEx(percentual);
		return valorPercentual(perc, casasArredondamento);
	}

	public BigDecimalEx valorPercentual(final BigDecimalEx percentual) {
		return valorPercentual(percentual, 2);
	}

	public BigDecimalEx valorPercentual(final Double percentual) {
		return valorPercentual(new BigDecimalEx(percentual), 2);
	}

	public BigDecimalEx valorPercentual(final Double percentual, final int casasArredondamento) {
		return valorPercentual(new BigDecimalEx(percentual), casasArredondamento);
	}

	// Portion that percentual percent of this value represents, rounded half-even: 19.99 at 10
	// percent is 199.9 / 100 = 1.999, which gives 2.00.
	public BigDecimalEx valorPercentual(final BigDecimalEx percentual, final int casasArredondamento) {
		return multiply(percentual).divide(100).arredondar(casasArredondamento);
	}

	public BigDecimalEx somarPercentual(final int percentual) {
		return somarPercentual(new BigDecimalEx(percentual));
	}

	// Percentage increase with no final rounding. For 100 with 10, the fraction is divided at
	// scale 10, so the result is 100 × 1.1000000000 = 110.0000000000.
	public BigDecimalEx somarPercentual(final BigDecimalEx percentual) {
		return multiply(um.add(percentual.divide(100)));
	}

	public BigDecimalEx divide(final int por) {
		return divide(new BigDecimalEx(por));
	}

	public BigDecimalEx somarPercentual(final String percentual) {
		return somarPercentual(new BigDecimalEx(percentual));
	}

	public BigDecimalEx subtrairPercentual(final int percentual) {
		return subtrairPercentual(new BigDecimalEx(percentual));
	}

	// Multiplies by one minus the fraction instead, so 100 less 10 percent gives 90.0000000000.
	public BigDecimalEx subtrairPercentual(final BigDecimalEx percentual) {
		return multiply(um.subtract(percentual.divide(100)));
	}

	public BigDecimalEx subtrairPercentual(final String percentual) {
		return subtrairPercentual(new BigDecimalEx(percentual));
	}

	public BigDecimalEx calcularPercentual(final int valorPercentual) {
		return calcularPercentual(new BigDecimalEx(valorPercentual));
	}

	public BigDecimalEx calcularPercentual(final String valorPercentual) {
		return calcularPercentual(new BigDecimalEx(valorPercentual));
	}

	public BigDecimalEx calcularPercentual(final Double valorPercentual) {
		return calcularPercentual(new BigDecimalEx(valorPercentual));
	}

	// Inverse of valorPercentual: what percent the argument is of this value, rounded to four
	// places, so a base of 200 with 50 gives 25.0000. A zero base returns this unchanged instead
	// of dividing by zero.
	public BigDecimalEx calcularPercentual(final BigDecimalEx valorPercentual) {
		if (igualA(0)) return this;
		return valorPercentual.multiply(100).divide(this).arredondar(4);
	}

	public String formatar(final int casasDecimais) {
		return formatar(casasDecimais, true);
	}

	// When arredondar is false the formatter's DOWN rounding simply cuts extra digits, so 2.349 at
	// 2 places shows 2,34 instead of 2,35.
	public String formatar(final int casasDecimais, final boolean arredondar) {
		final BigDecimalEx valor = (arredondar ? arredondar(casasDecimais) : this);
		return valor.formatar(casasDecimais > 0 ? "#,##0." + StringsUtils.colocarZeros(0, casasDecimais) : "#,##0");
	}

	public String formatarMoeda() {
		return formatar("'$ '#,##0.00##");
	}

	public String formatar(final String formato) {
		return FormatadorNumerico.formatarDouble(bigDecimal, formato);
	}

	public double doubleValue() {
		return bigDecimal.doubleValue();
	}

	public boolean igualA(final int valor) {
		return igualA(new BigDecimalEx(valor));
	}

	public boolean igualA(final String valor) {
		return igualA(new BigDecimalEx(valor));
	}

	// compareTo ignores scale, so 2.0 equals 2.00. The comparisons run the argument's compareTo
	// against this value, which is why menorQue looks for a positive result.
	public boolean igualA(final BigDecimalEx valor) {
		return valor.compareTo(bigDecimal) == 0;
	}

	public int compareTo(final BigDecimal valor) {
		return bigDecimal.compareTo(valor);
	}

	public boolean igualA(final Double valor) {
		return igualA(new BigDecimalEx(valor));
	}

	public boolean menorQue(final int valor) {
		return menorQue(new BigDecimalEx(valor));
	}

	public boolean menorQue(final BigDecimalEx valor) {
		return valor.compareTo(bigDecimal) > 0;
	}

	public boolean menorQue(final String valor) {
		return menorQue(new BigDecimalEx(valor));
	}

	public boolean menorQue(final Double valor) {
		return menorQue(new BigDecimalEx(valor));
	}

	public boolean menorOuIgualA(final int valor) {
		return menorOuIgualA(new BigDecimalEx(valor));
	}

	public boolean menorOuIgualA(final BigDecimalEx valor) {
		return valor.compareTo(bigDecimal) >= 0;
	}

	public boolean menorOuIgualA(final String valor) {
		return menorOuIgualA(new BigDecimalEx(valor));
	}

	public boolean menorOuIgualA(final Double valor) {
		return menorOuIgualA(new BigDecimalEx(valor));
	}

	public boolean maiorQue(final int valor) {
		return maiorQue(new BigDecimalEx(valor));
	}

	public boolean maiorQue(final BigDecimalEx valor) {
		return valor.compareTo(bigDecimal) < 0;
	}

	public boolean maiorQue(final String valor) {
		return maiorQue(new BigDecimalEx(valor));
	}

	public boolean maiorQue(final Double valor) {
		return maiorQue(new BigDecimalEx(valor));
	}

	public boolean maiorOuIqualA(final int valor) {
		return maiorOuIqualA(new BigDecimalEx(valor));
	}

	public boolean maiorOuIqualA(final BigDecimalEx valor) {
		return valor.compareTo(bigDecimal) <= 0;
	}

	public boolean maiorOuIqualA(final String valor) {
		return maiorOuIqualA(new BigDecimalEx(valor));
	}

	public boolean maiorOuIqualA(final Double valor) {
		return maiorOuIqualA(new BigDecimalEx(valor));
	}

	// intValue drops the fraction toward zero, so 3.75 gives 0.75 and -2.5 gives -0.5.
	public BigDecimalEx fracao() {
		return subtract(bigDecimal.intValue());
	}

	public BigDecimalEx subtract(final int valor) {
		return subtract(new BigDecimalEx(valor));
	}

	public BigDecimalEx subtract(final Double valor) {
		return subtract(new BigDecimalEx(valor));
	}

	// formatar gives pt-BR text with two to four truncated decimals, which stringToDoubleString
	// turns back into dot notation, so 1234.5 prints as 1234.50.
	@Override
	public String toString() {
		return stringToDoubleString(formatar());
	}

	public String formatar() {
		return formatar("#,##0.00##");
	}

	public int intValue() {
		return bigDecimal.intValue();
	}

	public long longValue() {
		return bigDecimal.longValue();
	}

	// Returns the held BigDecimal itself; BigDecimal is immutable, so callers cannot alter this
	// instance through it.
	public BigDecimal bigDecimalValue() {
		return bigDecimal;
	}
}
