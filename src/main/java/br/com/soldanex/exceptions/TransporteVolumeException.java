/*
 * Checked exception with a fixed message rejecting a volume that has no data.
 */
package br.com.soldanex.exceptions;

public class TransporteVolumeException extends Exception {

    public TransporteVolumeException() {
        super("Não é possível adicionar um volume sem dados na nota fiscal.");
    }
}
