/*
 * Downloads advertisement images from a storage bucket through the AWS TransferUtility into a
 * device pictures folder, one file at a time. The list works as a queue whose head is always the
 * file in progress. doInBackground prepares the folder and starts the first download, and each
 * later download is started from onStateChanged. Entries with an empty name, an existing file, or
 * a name that resolves outside the folder are removed without downloading. A failed transfer is
 * retried for the same head entry.
 */
package com.soldanex.orders.componentes.tasks;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.soldanex.orders.componentes.Utils;
import com.soldanex.orders.componentes.rest.TransferUtilityAS3;
import com.soldanex.orders.shared.BNPublicidade;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class BaixarPublicidadeImagemTask extends AsyncTask<Void, Void, Void> implements TransferListener {

    /**
     * Failures since the last completed download; it is reset only on COMPLETED, not when entries
     * are skipped.
     */
    private int tentativasSemSucesso = 0;
    private Context context;
    private TransferUtility transferUtility;
    private ArrayList<BNPublicidade> publicidades;
    private File diretorio;

    public BaixarPublicidadeImagemTask(Context context, ArrayList<BNPublicidade> publicidades) {
        this.context = context;
        this.publicidades = publicidades;
    }

    @Override
    protected Void doInBackground(Void... params) {

        diretorio = new File(Utils.getDeviceDir(context, "pictures", "publicidades"));

        // Without the folder no image can be stored, so the task ends with nothing fetched.
        if (!diretorio.exists() && !diretorio.mkdirs())
            return null;

        transferUtility = new TransferUtilityAS3().getTransferUtility(context);

        baixarProximoArquivo();

        return null;
    }

    private void baixarProximoArquivo() {
        // Expects a non-empty list; BaixarPublicidadeTask only starts this task with at least one
        // entry.
        String imagem = this.publicidades.get(0).getIMAGEM();

        if (imagem.isEmpty()) {
            ignorarArquivo();
            return;
        }

        File file = arquivoNoDiretorio(imagem);

        // An existing file counts as already downloaded, so repeated runs only fetch new images.
        if (file == null || file.exists()) {
            ignorarArquivo();
            return;
        }

        TransferObserver observer = transferUtility.download(
                TransferUtilityAS3.getBucketArquivos(context),
                "publicidades/" + imagem, file);
        observer.setTransferListener(this);
    }

    /**
     * Retorna o arquivo de destino dentro do diretório das publicidades, ou null caso o
     * nome informado aponte para fora dele
     */
    private File arquivoNoDiretorio(String nome) {
        File file = new File(diretorio.getPath() + "/" + nome);
        try {
            String base = diretorio.getCanonicalPath() + File.separator;
            // Comparing canonical paths with the folder path plus a separator rejects names such
            // as ../x, and also sibling folders whose names merely begin with the same text.
            if (file.getCanonicalPath().startsWith(base))
                return file;
        } catch (IOException ignored) {
        }
        return null;
    }

    /**
     * Ignora o arquivo da lista a baixar, ou seja, pula para o próximo arquivo ou
     * finaliza o serviço, no caso, a AsyncTask
     */
    private void ignorarArquivo() {

        this.publicidades.remove(0);

        if (!this.publicidades.isEmpty()) baixarProximoArquivo();
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        // Runs as soon as the first download has been started, not when the queue is finished.
        super.onPostExecute(aVoid);
    }

    @Override
    public void onStateChanged(int id, TransferState state) {

        if (TransferState.COMPLETED == state) {

            // Necessário para visualizar a imagem na galeria
            File file = new File(diretorio.getPath() + "/" + this.publicidades.get(0).getIMAGEM());
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                    FileProvider.getUriForFile(context, "com.soldanex.orders.provider", file)));

            // The head is removed only after a success, so a FAILED state downloads the same file
            // again.
            this.tentativasSemSucesso = 0;
            this.publicidades.remove(0);

            if (this.publicidades.size() > 0) baixarProximoArquivo();

        } else if (TransferState.FAILED == state) {
            // Tenta baixar o mesmo arquivo até 3 vezes
            if (++this.tentativasSemSucesso == 3) return;
            // Retries the same head entry; on the third failure the return above leaves the
            // remaining entries undownloaded.
            if (this.publicidades.size() > 0) baixarProximoArquivo();
        }
    }

    @Override
    public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
    }

    @Override
    public void onError(int id, Exception ex) {
        // Errors are only logged; the queue advances solely through onStateChanged.
        Log.e("Connection", "Error during download: " + id + " " + ex.getMessage(), ex);
    }
}
