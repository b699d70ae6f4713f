/*
 * Downloads a zipped bundle of state and city SQL scripts from S3, extracts it next to the archive
 * and loads it into the app database, reporting the outcome once through the Boolean callback.
 * Transfer state changes drive the download dialog; on COMPLETED the directory and archive are
 * checked, then UnzipTask extracts every entry and deletes the archive. ExecutarArquivosBaixados
 * then runs estados.sql and chains a second run for cidades.sql. Each stage reports false on
 * failure and stops the chain; only a successful city stage removes the extraction directory and
 * reports true. setObserver has to be called before progress events arrive.
 */
package com.soldanex.orders.componentes.bucketListeners;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.soldanex.orders.R;
import com.soldanex.orders.componentes.Utils;
import com.soldanex.orders.componentes.database.SoldanexDatabaseHelper;
import com.soldanex.orders.interfaces.GenericCallback;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class LocalidadeDownloadListener implements TransferListenerInterface {

    private Context context;
    private String nomeArquivo;
    private ProgressDialog progressDialog;
    private GenericCallback<Boolean> callback;
    /**
     * Null until setObserver is called; onProgressChanged reads its byte counts from it.
     */
    private TransferObserver observer;

    public LocalidadeDownloadListener(Context context, ProgressDialog progressDialog, String nomeArquivo, GenericCallback<Boolean> callback) {
        this.context = context;
        this.progressDialog = progressDialog;
        this.callback = callback;
        this.nomeArquivo = nomeArquivo;
    }

    @Override
    public void onError(int id, Exception e) {
        Log.e("Connection", "Error during download: " + id + " " + e.getMessage(), e);
    }

    @Override
    public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {

        // Percent from the observer's counts, not the arguments, truncated to an int; e.g. 300 of
        // 1200 bytes becomes 25.
        int percentage = (int) ((double) getObserver().getBytesTransferred() * 100.0 / (double) getObserver().getBytesTotal());

        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.setProgress(percentage);
        }

    }

    public TransferObserver getObserver() {
        return observer;
    }


    public void setObserver(TransferObserver observer) {
        this.observer = observer;
    }

    @Override
    public void onStateChanged(int id, TransferState newState) {
        updateDownloadState(newState);
    }

    private void updateDownloadState(TransferState transferState) {

        // Applied before the Activity check below, so it happens on every transition, even when
        // the rest is ignored.
        if (this.progressDialog != null && this.progressDialog.isShowing()) {
            progressDialog.setIndeterminate(false);
        }

        // When the context is not a live Activity, nothing further runs and the callback is never
        // invoked for this transition.
        if (this.context != null && this.context instanceof Activity && !((Activity) this.context).isFinishing()) {

            if (TransferState.IN_PROGRESS == transferState) {

                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.setMessage(this.context.getString(R.string.baixando_estados_cidades));
                }

            } else if (TransferState.COMPLETED == transferState) {

                if (this.progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                onDownloadFinalizado();

            } else if (TransferState.PAUSED == transferState) {

                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.setMessage(this.context.getString(R.string.download_pausado));
                }

            } else if (TransferState.WAITING_FOR_NETWORK == transferState) {

                if (this.progressDialog != null && this.progressDialog.isShowing()) {
                    progressDialog.setMessage(this.context.getString(R.string.download_pausado_conexao));
                }

            } else if (TransferState.FAILED == transferState) {

                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                onDownloadFalha(this.context.getString(R.string.download_falhou));

            } else if (TransferState.CANCELED == transferState) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                onDownloadCancelado(this.context.getString(R.string.download_cancelado));

            }
        }
    }

    public void onDownloadFinalizado() {

        // Both checks report false through the callback and stop before any extraction starts.
        boolean localidadesDirExiste = new File(Utils.getDeviceDir(this.context, "internal", "localidades")).exists();

        if (!localidadesDirExiste) {
            Toast.makeText(this.context, R.string.localidades_nao_encontradas, Toast.LENGTH_LONG).show();
            callback.run(false);
            return;

        }
        File file = new File(this.getCaminhoArquivo());
        if (!file.exists()) {
            Toast.makeText(this.context, R.string.localidade_nao_encontrada, Toast.LENGTH_LONG).show();
            callback.run(false);
            return;
        }
        // The archive's parent directory with a trailing separator is the extraction target;
        // arquivoDestino appends entry names to it directly.
        new UnzipTask().execute(file.getParent() + File.separator);
    }

    /**
     * Path of the downloaded archive; UnzipTask reads and deletes it, and ExecutarArquivosBaixados
     * uses its parent to find the extracted scripts, so it must stay the same across the whole
     * chain.
     */
    public String getCaminhoArquivo() {
        return Utils.getDeviceDir(this.context, "internal", "localidades") + this.nomeArquivo;
    }


    /**
     * Both failure endings show the message and report false; neither touches the dialog, which
     * updateDownloadState has already dismissed.
     */
    public void onDownloadFalha(String mensagem) {
        Toast.makeText(this.context, mensagem, Toast.LENGTH_LONG).show();
        callback.run(false);
    }

    public void onDownloadCancelado(String mensagem) {
        Toast.makeText(this.context, mensagem, Toast.LENGTH_LONG).show();
        callback.run(false);
    }


    /**
     * Async Task para descompactar arquivos onde é instanciado ExecutarArquivosBaixados para
     * executar os SQLs nas tabelas
     */
    private class UnzipTask extends AsyncTask<String, Void, Void> {
        private ProgressDialog mProgressDialog;
        /**
         * Set when any IO step fails and read in onPostExecute to choose between reporting false
         * and loading the scripts.
         */
        private boolean falhou;


        @Override
        protected void onPreExecute() {

            if (mProgressDialog == null) {
                mProgressDialog = new ProgressDialog(context);
                mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                mProgressDialog.setCancelable(false);
            }

            mProgressDialog.setMessage(context.getString(R.string.descompactando_arquivos));
            mProgressDialog.setIndeterminate(false);
            mProgressDialog.setProgress(0);

            if (!mProgressDialog.isShowing()) {
                mProgressDialog.show();
            }
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(String... args) {
            try {
                FileInputStream fis = new FileInputStream(getCaminhoArquivo());
                ZipInputStream zis = new ZipInputStream(new BufferedInputStream(fis));
                ZipEntry ze;
                int count;
                byte[] buffer = new byte[1024];
                // For each entry the dialog's max is reset to that entry's size and progress grows
                // by the bytes copied.
                while ((ze = zis.getNextEntry()) != null) {
                    String name = ze.getName();
                    mProgressDialog.setProgress(0);
                    mProgressDialog.setMax((int) ze.getSize());

                    // Resolves and checks the destination before anything is created or written
                    // for this entry.
                    File destino = arquivoDestino(args[0], name);

                    // Directory entries only need the directory to exist; failing to create it
                    // aborts the whole extraction.
                    if (ze.isDirectory()) {
                        File fmd = destino;
                        if (fmd.exists() || fmd.mkdirs()) {
                        } else {
                            throw new IOException("Não foi possivel salvar o arquivo unzip");
                        }
                        continue;
                    }
                    FileOutputStream fout = new FileOutputStream(destino);
                    while ((count = zis.read(buffer)) != -1) {
                        mProgressDialog.incrementProgressBy(count);
                        fout.write(buffer, 0, count);
                    }
                    fout.close();
                    // Each extracted file is announced to the media scanner through the app's
                    // FileProvider authority.
                    context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                            FileProvider.getUriForFile(
                                    context,
                                    "com.soldanex.orders.provider",
                                    destino)
                    ));
                    zis.closeEntry();
                }
                zis.close();

                // The archive is removed once all entries are out; if deletion fails the run
                // counts as failed even though extraction finished.
                File file = new File(getCaminhoArquivo());
                if (!file.delete()) {
                    throw new IOException("Não foi possivel remover o arquivo zip");
                }
            } catch (IOException e) {
                e.printStackTrace();
                falhou = true;
            }
            return null;
        }

        /**
         * Rejects any entry whose canonical path leaves the target directory: with target /x/loc/,
         * an entry named ../a.sql resolves to /x/a.sql, which does not start with /x/loc/, so an
         * IOException ends the extraction.
         */
        private File arquivoDestino(String diretorio, String nome) throws IOException {
            File destino = new File(diretorio + nome);
            String base = new File(diretorio).getCanonicalPath() + File.separator;
            if (!destino.getCanonicalPath().startsWith(base)) {
                throw new IOException("Entrada do zip fora do diretório de destino: " + nome);
            }
            return destino;
        }


        @Override
        protected void onPostExecute(Void response) {
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }

            if (falhou) {
                callback.run(false);
            } else {
                new ExecutarArquivosBaixados(ExecutarArquivosBaixados.TIPO_ESTADOS).execute();
            }
            super.onPostExecute(response);
        }

    }

    /**
     * Async task para executar os SQLs das localidades baixadas
     */
    private class ExecutarArquivosBaixados extends AsyncTask<Void, Void, Boolean> {

        /**
         * Selects which script a run loads; the states run always comes first and hands off to the
         * cities run.
         */
        public static final int TIPO_ESTADOS = 0;
        public static final int TIPO_CIDADES = 1;

        private ProgressDialog mProgressDialog;
        private int tipoArquivo;
        private boolean falhou;

        public ExecutarArquivosBaixados(int tipoArquivo) {
            this.tipoArquivo = tipoArquivo;
        }

        @Override
        protected void onPreExecute() {

            mProgressDialog = new ProgressDialog(context);
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            mProgressDialog.setCancelable(false);
            if (tipoArquivo == TIPO_ESTADOS) {
                mProgressDialog.setMessage(context.getString(R.string.inicializando_estados));
            } else {
                mProgressDialog.setMessage(context.getString(R.string.inicializando_cidades));
            }
            mProgressDialog.setIndeterminate(false);
            mProgressDialog.setProgress(0);

            if (!mProgressDialog.isShowing()) {
                mProgressDialog.show();
            }
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... args) {

            // Stays false for the states run, which onPostExecute reads as the signal to start the
            // cities run.
            boolean retorno = false;
            SoldanexDatabaseHelper soldanexDatabaseHelper = SoldanexDatabaseHelper.getInstance(context);
            // One transaction per script: setTransactionSuccessful is reached only if every line
            // ran, so any exception rolls back the whole file in endTransaction.
            soldanexDatabaseHelper.getDatabase().beginTransaction();
            try {

                File file = new File(getCaminhoArquivo());
                String caminhoDir = file.getParent() + File.separator;

                FileInputStream fis;
                if (tipoArquivo == TIPO_ESTADOS) {
                    fis = new FileInputStream(caminhoDir + "estados.sql");
                } else {
                    fis = new FileInputStream(caminhoDir + "cidades.sql");
                }

                InputStreamReader isr = new InputStreamReader(fis);
                BufferedReader bufferedReader = new BufferedReader(isr);
                String line = "";
                // Each line of the script must hold one complete statement, since lines are
                // executed one at a time.
                while ((line = bufferedReader.readLine()) != null) {
                    // Strips the byte order mark character and rewrites a backslash-escaped quote
                    // as a doubled quote, e.g. O\'Brien becomes O''Brien, the form SQLite accepts
                    // inside string literals.
                    soldanexDatabaseHelper.getDatabase().execSQL(line.replace("\ufeff", "").replace("\ufeff", "").replaceAll("\\\\'", "''"));
                    // Advances the dialog by one for each executed line.
                    publishProgress();
                }
                if (tipoArquivo == TIPO_CIDADES) {

                    // Runs inside the same transaction, so if it throws, the loaded city rows are
                    // rolled back too.
                    soldanexDatabaseHelper.normalizeColumn(soldanexDatabaseHelper.getDatabase(), "geral_cidades", "NOME", "PESQUISA_MOBILE");
                }
                soldanexDatabaseHelper.getDatabase().setTransactionSuccessful();

            } catch (Exception e) {
                e.printStackTrace();
                falhou = true;
            } finally {
                soldanexDatabaseHelper.getDatabase().endTransaction();
            }

            // The cities run returns true even when it failed, which is why onPostExecute checks
            // falhou first.
            if (tipoArquivo == TIPO_CIDADES) {
                retorno = true;
            }

            return retorno;
        }

        protected void onProgressUpdate(Void... values) {

            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.incrementProgressBy(1);
            }
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(Boolean result) {

            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }

            // Order matters: falhou first stops the chain on any failure, then false from the
            // states run starts the cities run, and true from the cities run deletes the extracted
            // files and reports success.
            if (falhou) {
                callback.run(false);
            } else if (!result) {
                new ExecutarArquivosBaixados(ExecutarArquivosBaixados.TIPO_CIDADES).execute();
            } else {

                Utils.excluirDiretorios(context, Utils.getDeviceDir(context, "internal", "localidades"));
                callback.run(true);
            }
            super.onPostExecute(result);
        }
    }
}
