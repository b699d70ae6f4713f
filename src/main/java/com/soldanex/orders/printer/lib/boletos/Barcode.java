/*
 * Immutable pair of a rendered barcode bitmap and the module array it was drawn from, where true
 * entries are painted black.
 */
package com.soldanex.orders.printer.lib.boletos;

import android.graphics.Bitmap;

public class Barcode {
	private final Bitmap bitmap;
	private final boolean[] bitMatrix;

	public Barcode(Bitmap bitmap, boolean[] bitMatrix) {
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
