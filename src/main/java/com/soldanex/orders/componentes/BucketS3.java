/*
 * Downloads one object from a fixed S3 bucket into the local path the listener supplies, and
 * reports the transfer through that listener.
 */
package com.soldanex.orders.componentes;

import android.content.Context;

import com.soldanex.orders.componentes.bucketListeners.TransferListenerInterface;
import com.soldanex.orders.componentes.rest.TransferUtilityAS3;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;

import java.io.File;

public class BucketS3 {
    String bucket;
    Context context;

    public BucketS3(Context context, String bucketName) {
        this.context = context;
        this.bucket = bucketName;
    }

    public void baixarArquivo(String chaveArquivo, TransferListenerInterface listener) {
        TransferUtility transferUtility = new TransferUtilityAS3().getTransferUtility(context);
        java.io.File arquivo = new java.io.File(listener.getCaminhoArquivo());

        TransferObserver observer = transferUtility.download(bucket, chaveArquivo, arquivo);
        // The listener gets the observer before it is attached as the transfer listener, so it
        // already holds the observer when the first transfer event arrives.
        listener.setObserver(observer);
        observer.setTransferListener(listener);

    }
}
