/*
 * Extends the S3 TransferListener so callers can hand a listener its observer and ask where its
 * transferred file lives.
 */
package com.soldanex.orders.componentes.bucketListeners;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;

public interface TransferListenerInterface extends TransferListener {
    String getCaminhoArquivo();
    void setObserver(TransferObserver observer);
}
