/*
 * Turns S3 transfer events for an upload into progress-dialog and toast updates, leaving the
 * progress display and the completion action to subclasses. Progress events become a whole
 * percentage computed from the observer's own byte counts and passed to
 * atualizarProgressoTransferencia. State changes update or dismiss the optional dialog and, on
 * COMPLETED, call onUploadFinalizado. Subclasses must also supply getCaminhoArquivo and
 * setObserver from TransferListenerInterface, and the observer must be non-null before the first
 * progress event.
 */
package com.soldanex.orders.componentes.bucketListeners;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.soldanex.orders.R;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;

public abstract class BucketUploadListener implements TransferListenerInterface {

    TransferObserver observer;
    Context context;
    /**
     * Optional; null when built with the two-argument constructor, in which case state handling
     * only shows toasts and calls onUploadFinalizado.
     */
    ProgressDialog progressDialog;

    public BucketUploadListener(TransferObserver observer, Context context) {
        this.observer = observer;
        this.context = context;
    }

    public BucketUploadListener(TransferObserver observer, Context context, ProgressDialog progressDialog) {
        this.observer = observer;
        this.context = context;
        this.progressDialog = progressDialog;

    }
   @Override
    public void onError(int id, Exception e) {
        Log.e("Connection", "Error during upload: " + id + " " + e.getMessage(), e);
    }

    @Override
    public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
        // Uses the observer's counts rather than the callback arguments, computed in double and
        // then truncated toward zero; e.g. 512 of 2048 bytes gives 25.
        int percentage = (int) ((double) observer.getBytesTransferred() * 100.0 / (double) observer.getBytesTotal());
        atualizarProgressoTransferencia(percentage);
    }

    public abstract int atualizarProgressoTransferencia(int percentage);



    @Override
    public void onStateChanged(int id, TransferState newState) {
        updateUploadState(newState);
    }

    private void updateUploadState(TransferState transferState) {

        // Every transition is ignored when the context is not an Activity or the Activity is
        // finishing, so then neither the dialog, a toast nor onUploadFinalizado is touched.
        if (this.context != null && this.context instanceof Activity && !((Activity) this.context).isFinishing()) {

            if (TransferState.IN_PROGRESS == transferState) {

                if (this.progressDialog != null && this.progressDialog.isShowing()) {
                    progressDialog.setMessage(this.context.getString(R.string.backup_online_executando));
                }

            } else if (TransferState.COMPLETED == transferState) {

                if (this.progressDialog != null && this.progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                // Runs after the dialog is dismissed and is the only subclass hook for a finished
                // transfer; FAILED and CANCELED end with a toast alone.
                onUploadFinalizado();

            } else if (TransferState.PAUSED == transferState) {

                if (this.progressDialog != null && this.progressDialog.isShowing()) {
                    progressDialog.setMessage(this.context.getString(R.string.backup_online_pausado));

                }

            } else if (TransferState.WAITING_FOR_NETWORK == transferState) {


                if (this.progressDialog != null && this.progressDialog.isShowing()) {
                    progressDialog.setMessage(this.context.getString(R.string.backup_online_pausado_conexao));
                }

            } else if (TransferState.FAILED == transferState) {


                if (this.progressDialog != null && this.progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                Toast.makeText(this.context, R.string.backup_online_falhou, Toast.LENGTH_SHORT).show();

            } else if (TransferState.CANCELED == transferState) {

                if (this.progressDialog != null && this.progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                Toast.makeText(this.context, R.string.backup_online_cancelado, Toast.LENGTH_SHORT).show();

            }
        }
    }

    public abstract int onUploadFinalizado();
}
