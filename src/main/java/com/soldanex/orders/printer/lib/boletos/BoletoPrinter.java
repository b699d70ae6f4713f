/*
 * Prints a receipt and then each boleto of an AtendimentoBoletos over a MobilePrinter connection.
 * The connection is opened per call and, once open, closed in finally. Each boleto is rendered by
 * BoletoTemplate into a bitmap and sent in 576-pixel-wide horizontal slices, with a pause after
 * each slice. Errors appear as toasts posted on the UI thread, which requires the context to be an
 * Activity.
 */
package com.soldanex.orders.printer.lib.boletos;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.widget.Toast;

import com.soldanex.orders.R;
import com.soldanex.orders.componentes.Utils;
import com.soldanex.orders.printer.FormatterUtils;
import com.soldanex.orders.printer.lib.ImageUtils;
import com.soldanex.orders.printer.lib.MobilePrinter;
import com.soldanex.orders.printer.lib.PrinterInteface;

import org.apache.commons.lang3.StringUtils;

public class BoletoPrinter implements PrinterInteface<AtendimentoBoletos> {
	private final MobilePrinter printer;
	protected final Context context;

	public BoletoPrinter(MobilePrinter printer, Context context) {
		this.printer = printer;
		this.context = context;
	}

	@Override
	public void imprimir(String deviceAddress, AtendimentoBoletos atendimentoBoletos) {
		if (!printer.connect(deviceAddress)) {
			((Activity)context).runOnUiThread(() -> Toast.makeText(context,
				context.getString(R.string.nao_possivel_conectar_impressora),
				Toast.LENGTH_LONG).show());
			return;
		}

		// The receipt goes first, then the boletos. Any exception skips the rest, shows its
		// message in a toast, and still closes the connection.
		try {
			imprimirRecibo(atendimentoBoletos);
			imprimirBoletos(atendimentoBoletos);
		} catch (Exception e) {
			((Activity)context).runOnUiThread(() -> Toast.makeText(context,
				context.getString(R.string.print_canceled) + ": " + e.getMessage(),
			Toast.LENGTH_LONG).show());
		} finally {
			printer.closeConnect();
		}
	}




	private void imprimirRecibo(AtendimentoBoletos atendimentoBoletos) throws Exception {
		// The company document is judged by its digit count, where 11 means CPF. The client
		// document is measured as stored, so exactly 14 characters means CPF.
		final String documentoNomeEmpresa = Utils.somenteNumeros(atendimentoBoletos.atendimento.empresaDocumento1).length() == 11 ? "CPF" : "CNPJ";
		final String documentoNomeCliente = atendimentoBoletos.atendimento.clienteDocumento1.length() == 14 ? "CPF" : "CNPJ";

		String recibo = "Nós da " + atendimentoBoletos.atendimento.clienteNome + ","
				+ documentoNomeCliente + " " + atendimentoBoletos.atendimento.clienteDocumento1 
				+ ", recebemos de " + atendimentoBoletos.atendimento.empresaNome + ", "
				+ documentoNomeEmpresa + " " + atendimentoBoletos.atendimento.empresaDocumento1 
				+ ", " + atendimentoBoletos.boletos.size() + " boleto(s) com o total de "
				+ "R$" + FormatterUtils.formatarValor(atendimentoBoletos.totalBoletos) + ".";

		printer.reset();
		printer.setLineSpacing(1);
		printer.sendString(recibo, 48);
		printer.quebrarLinha();

		printer.sendString("Nosso numero por boleto: " + atendimentoBoletos.nossoNumeroPorBoleto, 48);
		printer.quebrarLinha();
		printer.sendString("Total por boleto: " + atendimentoBoletos.valoresPorBoleto, 48);
		printer.quebrarLinha();
		printer.sendString("Vencimento(s): " + atendimentoBoletos.vencimentosPorBoleto, 48);
		printer.quebrarLinha();
		printer.sendString("Atendimento: " + atendimentoBoletos.atendimento.codigo, 48);
		// Referenced notes are read from the first boleto only, so the boleto list must not be
		// empty.
		if (!StringUtils.isEmpty(atendimentoBoletos.boletos.get(0).getNotasReferenciadas())) {
			printer.quebrarLinha();
			printer.sendString("Nota(s) referenciada(s): " + atendimentoBoletos.boletos.get(0).getNotasReferenciadas(), 48);
		}
		printer.quebrarLinha();
		printer.sendString("Usuário: " + atendimentoBoletos.atendimento.vendedor, 48);
		printer.feedLines(4);
		printer.sendString("____/____/________   __________________________");
		printer.reset();

		printer.quebrarLinha();
		printer.sendString("                      Identificação/Assinatura ");
		printer.feedLines(1);
		printer.setAlignCenter();
		printer.sendString("- - - - - - - - - - - - - - - - - - - - - - - -");
		printer.feedLines(4);
		printer.reset();
		Thread.sleep(2000);
	}

	private void imprimirBoletos(AtendimentoBoletos atendimentoBoletos) throws Exception {
		for (Boleto boleto : atendimentoBoletos.boletos) {
			final BoletoTemplateResult result = new BoletoTemplate(context.getResources()).createBitmap(boleto);
			final Bitmap bitmap = result.getBitmap();
			final boolean[] bitMatrix = result.getBitMatrix();

			// Rows 0-15 go out first as one slice. After that, slices start at 48 rows and offset
			// tracks the next unprinted row.
			int offset = 16;
			int alturaFatia;
			int topoFatia = 0;
			int boolIndex = 0;

			imprimirLinha(bitmap, topoFatia, offset);

			while (bitmap.getHeight() - offset > 0) {
				alturaFatia = 48;

				// Inside the barcode area, shrink the slice so it does not end in the middle of a bar
				if ((offset >= 520) && (offset <= (bitMatrix.length * 2))) {
					// The zone runs from row 520 to twice the matrix length, assuming two bitmap
					// rows per matrix entry. So a 48-row slice advances boolIndex by 24, and each
					// 8-row cut steps it back 4.
					boolIndex += Math.floor(alturaFatia / 2d);

					if (boolIndex <= bitMatrix.length) {
						// Up to six tries: a slice is sent once the entry at its end is white, and
						// each black entry shortens it by 8 rows. For example, at offset 520 with
						// boolIndex 24: if entry 24 is black, the next try is 40 rows at entry 20.
						for (int i = 8; i <= 48; i += 8) {
							if (!bitMatrix[boolIndex]) {
								imprimirLinha(bitmap, offset, alturaFatia);
								break;
							}

                            // Subtracts 8 exactly once, since a multiple of 8 is always even.
                            while ((alturaFatia -= 8) % 2 != 0 ) {
                            }
                            boolIndex -= 4;

							// Every cut point landed on black, so a full 48-row slice is sent and
							// boolIndex returns to its value right after the advance.
							if (alturaFatia == 0) {
								alturaFatia += 48;

								boolIndex += Math.floor(alturaFatia / 2d);
								imprimirLinha(bitmap, offset, alturaFatia);
								break;
							}
						}

						offset += alturaFatia;
						continue;
					}
				}

				// The final slice is clipped to the rows left, so that createBitmap stays inside
				// the image.
				if (offset + alturaFatia > bitmap.getHeight()) {
					imprimirLinha(bitmap, offset, bitmap.getHeight() - offset);
				} else {
					imprimirLinha(bitmap, offset, alturaFatia);
				}

				offset += alturaFatia;
			}

			printer.feedLines(5);
			Thread.sleep(2000);
		}
	}

	/**
	 * Cuts rows offset to offset+alturaFatia at the full 576-pixel width, so the bitmap must be at
	 * least 576 wide. It then waits 20 ms per 8 rows, which is 120 ms for a 48-row slice.
	 */
	private void imprimirLinha(Bitmap bitmap, int offset, int alturaFatia) {
		Bitmap slice = Bitmap.createBitmap(bitmap, 0, offset, 576, alturaFatia);

		printer.sendBuffer(ImageUtils.decodeBitmap(slice));

		try {
			Thread.sleep((alturaFatia / 8) * 20);

		} catch (InterruptedException e) {
		}
	}
}
