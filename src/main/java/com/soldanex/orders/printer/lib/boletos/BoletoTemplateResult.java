/*
 * Carries the rotated slip bitmap and the barcode's boolean array that BoletoTemplate.createBitmap
 * returns, keeping both references exactly as they were passed in.
 */
package com.soldanex.orders.printer.lib.boletos;

import android.graphics.Bitmap;

public class BoletoTemplateResult {
    private final Bitmap bitmap;
    private final boolean[] bitMatrix;

    public BoletoTemplateResult(final Bitmap bitmap, final boolean[] bitMatrix) {
        this.bitmap = bitmap;
        this.bitMatrix = bitMatrix;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public boolean[] getBitMatrix() {
        return bitMatrix;
    }
}
