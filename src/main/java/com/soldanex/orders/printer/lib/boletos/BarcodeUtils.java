/*
 * Builds boleto barcodes. criarNumeroCodigoBarras turns a boleto's typed line into the 44-digit
 * barcode number and checks its mod-11 digit. createBarCodeImage draws a digit string as an
 * Interleaved 2 of 5 image 96 pixels high. createNotaFiscalBarCodeImage draws Code 128 at 576 by
 * 96, the width BoletoPrinter slices. Drawing errors are rethrown wrapped in RuntimeException.
 */
package com.soldanex.orders.printer.lib.boletos;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.ITFWriter;

import org.apache.commons.lang3.StringUtils;

public class BarcodeUtils {
	public static Barcode createBarCodeImage(String source, int barWidth) {
		try {
			ITFWriter writer = new ITFWriter();
			boolean[] textMatrix = writer.encode(source);

			// The extra 16 pixels form a left margin only, because drawing starts at column 16.
			// For example, 100 modules at barWidth 2 give an image 216 pixels wide.
			final int imageWidth = textMatrix.length * barWidth + 16; // padding
			final int imageHeight = 96;

			Bitmap bitmap = Bitmap.createBitmap(imageWidth, imageHeight, Bitmap.Config.ARGB_8888);

			int currentOffset = 16;

			for (boolean value : textMatrix) {
				int currentColor = value ? Color.BLACK : Color.WHITE;

				for (int i = 0; i < barWidth; i++) {
					preencherLargura(bitmap, currentOffset + i, currentColor);
				}

				currentOffset += barWidth;
			}

			return new Barcode(bitmap, textMatrix);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Paints one full column, matching the 96-pixel height that createBarCodeImage allocates.
	 */
	private static void preencherLargura(Bitmap bitmap, int position, int color) {
		for (int y = 0; y < 96; y++) {
			bitmap.setPixel(position, y, color);
		}
	}

	/**
	 * Non-digits are stripped first. Shorter input is zero-padded on the right to 47 digits, and
	 * digits beyond the 47th are ignored.
	 */
	public static String criarNumeroCodigoBarras(Boleto boleto) {
		final String numeroLinhaDigitavel = boleto.getLinhaDigitavel().replaceAll("\\D*", "");

		String linhaDigitavel;

		if (numeroLinhaDigitavel.length() < 47) {
			linhaDigitavel = StringUtils.rightPad(numeroLinhaDigitavel, 47, "0");
		} else {
			linhaDigitavel = numeroLinhaDigitavel;
		}

		// Takes bank and currency (0-3), then 32-46 (general check digit, due factor, value), then
		// the free fields without their check digits at 9, 20 and 31. That gives 4+15+5+10+10 = 44
		// digits.
		final String codigo43 = linhaDigitavel.substring(0, 4) +
				linhaDigitavel.substring(32, 47) +
				linhaDigitavel.substring(4, 9) +
				linhaDigitavel.substring(10, 20) +
				linhaDigitavel.substring(21, 31);

		// The check digit sits at index 4, so it is left out of the 43 digits it is computed over.
		final String modulo11 = getModulo11(codigo43.substring(0, 4) + codigo43.substring(5, 44));

		String moduloCodigo43 = codigo43.substring(4, 5);

		if (!modulo11.equals(moduloCodigo43)) {
			throw new IllegalArgumentException("Digito Verificador incorreto");
		}

		return codigo43;
	}

	/**
	 * Weights run 2 to 9 from the rightmost digit and then repeat. A remainder of 0 or 1 yields 1;
	 * any other remainder yields 11 minus it. For "12": 2*2 + 1*3 = 7, giving remainder 7 and
	 * result 4.
	 */
	private static String getModulo11(String source) {
		int tamanho = source.length();
		int peso = 2;
		int soma = 0;

		for (int i = tamanho - 1; i >= 0; i--) {
			int digito = Integer.valueOf(source.substring(i, i + 1));

			int digitoPeso = (digito * peso);

			soma += digitoPeso;

			if (peso < 9) {
				peso += 1;
			} else {
				peso = 2;
			}
		}

		int resto = soma % 11;
		int result = 11 - resto;

		if (result > 9) result = 0;
		if (result == 0) result = 1;

		return String.valueOf(result);
	}

	public static Bitmap createNotaFiscalBarCodeImage(String source) {
		try {
			MultiFormatWriter writer = new MultiFormatWriter();

			BitMatrix matrix = writer.encode(source, BarcodeFormat.CODE_128, 576, 96);
			Bitmap bitmap = Bitmap.createBitmap(576, 96, Bitmap.Config.ARGB_8888);

			for (int i = 0; i < bitmap.getWidth(); i++) {
				for (int j = 0; j < bitmap.getHeight(); j++) {
					bitmap.setPixel(i, j, matrix.get(i, j) ? Color.BLACK : Color.WHITE);
				}
			}

			return bitmap;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
