/*
 * Validates GS1 barcodes of 8, 12, 13 or 14 characters by recomputing the last digit from the
 * preceding ones.
 */
package br.com.soldanex.utils;

public class ProdutosUtils {
	
	public static boolean isCodigoBarrasValido(String GS1) {
		if(String.valueOf(GS1.length()).matches("8|12|13|14"))
			return GS1.substring(GS1.length() - 1).equals(calcularDigitoGS1(GS1.substring(0, GS1.length() - 1)));
		else
			return false;
	}
	
	// Dígito verificador GS1: pesos 3 e 1 alternados a partir do dígito mais à direita
	public static String calcularDigitoGS1(String GS1) {
		GS1 = StringsUtils.removerNaoNumericos(GS1);
		if(String.valueOf(GS1.length()).matches("7|11|12|13")) {
			int resto = 0;
			int multiplicador = 3;
			int total = 0;
			// Weights alternate 3 and 1 from the rightmost digit. For 400638133393 the sum is 89,
			// so the digit is 10 - 9 = 1, and a multiple of ten gives 0.
			for (int i = (GS1.length() - 1); i >= 0; i--) {
				total = total + Integer.valueOf(String.valueOf(GS1.charAt(i))) * multiplicador;
				if(multiplicador == 1)
					multiplicador = 3;
				else
					multiplicador = 1;
			}
			resto = 10 - (total % 10);
			if(resto == 10)
				resto = 0;
			return String.valueOf(resto);
		}else
			return "0";
	}
	
}
