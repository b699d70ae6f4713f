/*
 * Prints a batch of promissory notes on a mobile printer as raster images. After connecting and
 * resetting the printer, each note is rendered to a bitmap by NotaPromissoriaTemplate and streamed
 * in 48-row bands with timed pauses, then a fixed command, a paper feed and a two-second wait
 * follow. Once connected, the connection is closed in a finally block, and failures are shown as a
 * Toast posted to the UI thread, so the context must be an Activity.
 */
package com.soldanex.orders.printer.lib.nota_promissoria;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.widget.Toast;

import com.soldanex.orders.R;
import com.soldanex.orders.printer.lib.ImageUtils;
import com.soldanex.orders.printer.lib.MobilePrinter;
import com.soldanex.orders.printer.lib.PrinterInteface;

public class NotaPromissoriaPrinter implements PrinterInteface<NotasPromissorias> {

    private final Context context;
    private final MobilePrinter printer;

    public NotaPromissoriaPrinter(final MobilePrinter printer, final Context context) {
        this.printer = printer;
        this.context = context;
    }

    @Override
    public void imprimir(final String address, final NotasPromissorias notasPromissorias) {
        // Returns before the try, so closeConnect runs only after a successful connect.
        if (!this.printer.connect(address)) {
            ((Activity) this.context).runOnUiThread(() -> Toast.makeText(this.context, this.context.getString(R.string.nao_possivel_conectar_impressora), Toast.LENGTH_LONG).show());
            return;
        }
        try {
            this.printer.reset();

            // A null list throws inside the try and ends as the cancel Toast.
            for (NotaPromissoria notaPromissoria : notasPromissorias.notasPromissorias) {
                imprimir(notaPromissoria);
            }
        } catch (Exception e) {
            ((Activity) this.context).runOnUiThread(() -> Toast.makeText(this.context, this.context.getString(R.string.print_canceled) + ": " + e.getMessage(), Toast.LENGTH_LONG).show());
        } finally {
            this.printer.closeConnect();
        }
    }

    private void imprimir(NotaPromissoria notaPromissoria) throws Exception {
        final NotaPromissoriaTemplate template = new NotaPromissoriaTemplate(context.getResources());
        Bitmap bmp = template.createBitmap(notaPromissoria);

        // Envia a imagem em faixas de 48 linhas
        int start = 0;
        int splitOffset = 48;
        // The rotated template bitmap is 1166 rows tall: 24 full bands of 48 cover 1152 rows, then
        // a final band of 14 rows is sent.
        while (bmp.getHeight() - start > 0) {
            if (start + splitOffset > bmp.getHeight()) {
                imprimirLinha(bmp, start, bmp.getHeight() - start);
                break;
            } else {
                imprimirLinha(bmp, start, splitOffset);
                start += splitOffset;
            }
        }

        // Fixed three-byte command, sent once per note after all of its bands.
        byte[] data = {0x1d, 0x2f, 0x00};
        this.printer.sendBuffer(data);

        this.printer.feedLines(5);

        Thread.sleep(2000);
    }

    private void imprimirLinha(Bitmap bmp, int start, int splitOffset) {
        // Crops a full-width band; the width is fixed at 576, which is the width of the rotated
        // template bitmap.
        final Bitmap image = Bitmap.createBitmap(bmp, 0, start, 576, splitOffset);

        this.printer.sendBuffer(ImageUtils.decodeBitmap(image));

        try {
            // The pause scales with band height using integer division: 48 rows wait 120 ms, and
            // the final 14-row band waits 20 ms. An interruption is ignored.
            Thread.sleep((splitOffset/8)*20);
        } catch (InterruptedException e) {
        }
    }
}
