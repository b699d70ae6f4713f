/*
 * Manages copies of the app's active SQLite database: local timestamped backups kept in a
 * per-license folder, restore of a chosen copy over the live database, and upload and download of
 * one copy per user and license to the "backup-aplicativo" bucket through the AWS TransferUtility.
 * Public entry points mostly wrap the work in AsyncTask subclasses. Each task shows a
 * ProgressDialog, runs the file or network step in doInBackground, and reports through toasts or
 * callbacks only while the hosting Activity is not finishing. Local operations return an empty
 * string on success and a localized message otherwise, and each task's onPostExecute relies on
 * that convention. Remote transfers finish outside doInBackground: a TransferListener relays
 * progress and state changes back to the task, which then closes the dialog and, after an upload,
 * checks the remote size against the local file.
 */
package com.soldanex.orders.componentes;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.soldanex.orders.R;
import com.soldanex.orders.componentes.database.SoldanexDatabaseHelper;
import com.soldanex.orders.componentes.database.DatabaseHelper;
import com.soldanex.orders.componentes.database.MigracaoBancoDados;
import com.soldanex.orders.componentes.login.LoginResult;
import com.soldanex.orders.componentes.login.LoginTasks;
import com.soldanex.orders.componentes.login.VersaoAplicativo;
import com.soldanex.orders.componentes.rest.TransferUtilityAS3;
import com.soldanex.orders.configuracoes.BackupActivity;
import com.soldanex.orders.configuracoes.Configuracoes;
import com.soldanex.orders.interfaces.GenericAsyncCallback;
import com.soldanex.orders.interfaces.GenericCallback;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.services.s3.model.ObjectMetadata;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

@SuppressWarnings("WeakerAccess")
public class BackupDevice {

    /**
     * Retention limit applied after each local backup. Once the list is sorted newest first,
     * entries at index 5 and above are deleted.
     */
    private static final int NUMBERS_OF_BACKUP = 5;

    /**
     * Runs on the background thread of RestaurarBackupTask and returns "" on success or a message.
     * It locates the file in the license folder, rejects it unless it opens and has a pessoas
     * table, and checks free space. It then overwrites the active database file, rebuilds the
     * in-memory helpers and settings, and either migrates an old-format backup or goes straight to
     * the login step.
     */
    private static String doLocalRestore(final Context context, String fileImport){
        final SoldanexDatabaseHelper soldanexDB = SoldanexDatabaseHelper.getInstance(context);
        String diretorioDeArquivos = soldanexDB.getLicencaAtiva();

        // Backups for each license live in their own "backup/<license>" subfolder, so only copies
        // made under the active license are found.
        File diretorioBackup = new File(Utils.getDeviceDir(context, "internal", "backup/"+diretorioDeArquivos));
        if(!diretorioBackup.exists()){
            return context.getString(R.string.backup_dir_not_found);
        }
        File arquivoBanco = new File(diretorioBackup, fileImport);
        if(!arquivoBanco.exists()){
            return context.getString(R.string.backup_file_not_found);
        }

        // Validation happens before anything touches the live database, so a file that fails it
        // leaves the current data as it was.
        if (!validarBackup(arquivoBanco)){
            return context.getString(R.string.backup_restore_invalido);
        }

        // The copy goes over the file that the active database name resolves to, and its parent
        // folder is where free space is measured.
        File dbFile = context.getDatabasePath(soldanexDB.getNomeBancoDeDadosAtivo());
        String diretorioDatabase = dbFile.getParent();

        try {
            FileChannel src = new FileInputStream(arquivoBanco).getChannel();
            // File size in megabytes for the space check, e.g. 5,242,880 bytes / 1,048,576 = 5.0.
            float arquivoImport = src.size()/(1024f*1024f);

            if(Utils.megabytesAvailable(diretorioDatabase) < arquivoImport){
                src.close();
                return context.getString(R.string.not_enough_storage);
            }

            // FileOutputStream truncates the live database file here, so from this point the
            // device data is being replaced by the backup.
            FileChannel dst = new FileOutputStream(dbFile).getChannel();
            // Copia os dados através dos canais de origem e destino.
            long count = 0;
            // transferTo may move fewer bytes than asked, so the loop keeps advancing count until
            // it reaches size. For example, with size 10 MB and a first call moving 8 MB, the
            // second call asks for the remaining 2 MB starting at offset 8 MB.
            long size = src.size();
            while ((count += src.transferTo(count, size-count, dst)) < size);
            // close canal origem/destino
            src.close();
            dst.close();

            // Reinicia as instâncias de banco de dados e configurações
            soldanexDB.desativarGuidedTour();
            // Resetting and then reopening the singleton makes later reads use the restored file
            // rather than a helper opened on the old one; settings and the remote server state are
            // recreated for the same reason.
            DatabaseHelper.resetarInstancia();
            DatabaseHelper.getInstance(context);
            Configuracoes.instance = new Configuracoes();
            RemoteServer.instance.reset();

            // Login step run after the restore, either directly or as the continuation of the
            // migration. For a PREMIUM license it sets the block-without-sync flag to "S" and
            // performs an offline login, showing any returned message as a toast on the UI thread;
            // for other licenses it starts a normal login. Nothing happens when no login is
            // stored.
            Runnable runWhenFinish = new Runnable() {
                @Override
                public void run() {
                    LoginResult loginDevice = soldanexDB.getLogin();
                    if(loginDevice != null){
                        if(loginDevice.getLICENCA().getVERSAO_APLICATIVO() == VersaoAplicativo.PREMIUM){
                            soldanexDB.setBloquearUsoSemSincronizacao("S");
                            LoginTasks loginTasks = new LoginTasks(context, false);
                            loginTasks.fazerLoginOffline(false, loginDevice, new GenericCallback<LoginResult>() {
                                @Override
                                public void run(final LoginResult loginResult) {
                                    if(!loginResult.getMENSAGEM().isEmpty()){
                                        ((Activity)context).runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                Toast.makeText(context, loginResult.getMENSAGEM(), Toast.LENGTH_LONG).show();
                                            }
                                        });
                                    }
                                }
                            });
                        } else{
                            new LoginTasks(context, false).login();
                        }
                    }
                }
            };

            // The version is read from the backup file, not the live one. A file that cannot be
            // opened yields 0, which also satisfies the <= 153 check below.
            int intVersaoBackup = getVersaoBancoBackup(arquivoBanco);

            // Verificação para migração de versão de backup antigo (o formato antigo guarda o login no próprio banco)
            DatabaseHelper bancoRestaurado = DatabaseHelper.getInstance(context);
            // The migration runs only when the version is 153 or lower and the restored database
            // still has a login table, and it receives the login step to run when it finishes.
            // Otherwise the login step runs right here on the background thread.
            if(intVersaoBackup <= 153 && bancoRestaurado.tableExists(bancoRestaurado.getDatabase(), "login")){
                // A migração abre diálogos e tarefas: roda na thread principal (aqui estamos em doInBackground)
                ((Activity) context).runOnUiThread(() -> new MigracaoBancoDados(context, soldanexDB)
                        .verificarMigracaoBancoDados(soldanexDB.getNomeBancoDeDadosAtivo(), runWhenFinish));
            } else{
                runWhenFinish.run();
            }
            
        } catch (IOException e) {
            e.getStackTrace();
            // On an I/O failure the exception text becomes the returned message, so
            // RestaurarBackupTask reports it through onFailure.
            return e.toString();
        }
        return "";
    }
    
    /**
     * Returns true only when the file opens read-only and a query for CODIGO on pessoas runs. A
     * non-database file, or one without that table, makes openDatabase or rawQuery throw, and
     * every exception maps to false. Used both before restoring and right after writing a new
     * backup.
     */
    private static boolean validarBackup(File arquivoBanco){
        boolean valid = false;

        try {
            SQLiteDatabase db = SQLiteDatabase.openDatabase(arquivoBanco.getPath(), null, SQLiteDatabase.OPEN_READONLY);
            // LIMIT 1 keeps the check cheap: the query only has to compile and run, and it also
            // passes on an empty table.
            Cursor c = db.rawQuery("SELECT CODIGO FROM pessoas LIMIT 1", null);

            if (c.moveToFirst()){
                c.getColumnIndex("CODIGO");
            }

            db.close();
            c.close();

            valid = true;
        }
        catch (IllegalArgumentException e) {
            Log.e("backup", "Database valid but not the right type");
            valid = false;
        }
        catch (SQLiteException e){
            Log.e("backup", "Database file is invalid.");
            valid = false;
        }
        catch (Exception e) {
            Log.e("backup", "checkDbIsValid encountered an exception");
            valid = false;
        }

        return valid;
    }

    /**
     * Reads the schema version stored in the file header through getVersion (SQLite user_version),
     * returning 0 whenever the file cannot be opened.
     */
    private static int getVersaoBancoBackup(File arquivoBanco){
        int version = 0;
        try {
            SQLiteDatabase db = SQLiteDatabase.openDatabase(arquivoBanco.getPath(), null, SQLiteDatabase.OPEN_READONLY);
            version = db.getVersion();
            db.close();

        }
        catch (IllegalArgumentException e) {
            Log.e("backup", "Database valid but not the right type");
            version = 0;
        }
        catch (SQLiteException e){
            Log.e("backup", "Database file is invalid.");
            version = 0;
        }
        catch (Exception e) {
            Log.e("backup", "checkDbIsValid encountered an exception");
            version = 0;
        }

        return version;
    }

    /**
     * Names the backup after the current local time in the pattern yyyy-MM-dd_HH-mm-ss. The fields
     * run from largest to smallest with fixed width, so sorting these names as text also sorts
     * them by time.
     */
    public static String doLocalBackup(Context context){
        SimpleDateFormat simpleDate =  new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.getDefault());
        return doLocalBackup(context, simpleDate.format(new Date()));
    }

    /**
     * Copies the active database into the license backup folder under fileName, creating the
     * folder if needed, and returns "" or a message. The new copy is validated and deleted again
     * if it fails, and then copies beyond the retention limit are pruned.
     */
    public static String doLocalBackup(Context context, String fileName){
        try {
            SoldanexDatabaseHelper soldanexDB = SoldanexDatabaseHelper.getInstance(context);
            String diretorioDeArquivos = soldanexDB.getLicencaAtiva();

            File fileBackup = new File(Utils.getDeviceDir(context, "internal", "backup/"+diretorioDeArquivos));
            if(!fileBackup.exists()){
                if(!fileBackup.mkdirs()){
                    return context.getString(R.string.backup_dir_cannot_create);
                }
            }

            // The source is the live database file for the active database name, and free space is
            // measured on the backup folder.
            File arquivoBanco = context.getDatabasePath(SoldanexDatabaseHelper.getInstance(context).getNomeBancoDeDadosAtivo());

            FileChannel src = new FileInputStream(arquivoBanco).getChannel();
            float arquivoExport = src.size()/(1024f*1024f);

            // Verifica se tem espaço disponível
            if(Utils.megabytesAvailable(fileBackup.getAbsolutePath()) < arquivoExport){
                src.close();
                return context.getString(R.string.not_enough_storage);
            }

            // An existing file with the same name is overwritten, because FileOutputStream
            // truncates it.
            File exportArquivo = new File(fileBackup, fileName);

            // Cria o canal de destino.
            FileChannel dst = new FileOutputStream(exportArquivo).getChannel();
            // Copia os dados através dos canais de origem
            long count = 0;
            long size = src.size();
            while ((count += src.transferTo(count, size-count, dst)) < size);
            // close canal origem/destino
            src.close();
            dst.close();

            // A copy that fails validation is removed so it never shows up in the list; the result
            // of deleteBackup is not checked here.
            if (!validarBackup(exportArquivo)){
                deleteBackup(context, fileName);
                return context.getString(R.string.backup_gerado_invalido);
            }

            // Exclui backups que excederam o numero máximo
            ArrayList<String> backups = getBackups(context);

            // Example: with 7 files sorted newest first, the loop visits index 6 and then 5 and
            // deletes both, keeping indices 0 to 4.
            for (int i = backups.size() - 1; i >= NUMBERS_OF_BACKUP; i--){
                if (backups.get(i) != null){
                    deleteBackup(context, backups.get(i));
                }
            }

        } catch (IOException e) {
            e.getStackTrace();
            return e.toString();
        }
        return "";
    }

    /**
     * Lists the file names in the license backup folder in reverse natural order, newest timestamp
     * first. A non-timestamp name such as "Backup online" starts with a letter, which sorts above
     * digits, so in descending order it comes before every timestamped name; callers that need the
     * latest dated backup skip it.
     */
    public static ArrayList<String> getBackups(Context context){
        ArrayList<String> arrayBackups = new ArrayList<>();

        SoldanexDatabaseHelper soldanexDB = SoldanexDatabaseHelper.getInstance(context);
        String diretorioDeArquivos = soldanexDB.getLicencaAtiva();

        File fileBackup = new File(Utils.getDeviceDir(context, "internal", "backup/"+diretorioDeArquivos));
        if(fileBackup.exists()){
            File[] listaFiles = fileBackup.listFiles();
            for (File file : listaFiles){
                arrayBackups.add(file.getName());
            }
        }
        if(!arrayBackups.isEmpty()){
            Collections.sort(arrayBackups, Collections.reverseOrder());
        }

        return arrayBackups;
    }

    /**
     * Deletes one file from the license backup folder. Returns "" on success, or a message when
     * the folder or file is missing or delete() fails.
     */
    private static String deleteBackup(Context context, String nomeArquivo){
        SoldanexDatabaseHelper soldanexDB = SoldanexDatabaseHelper.getInstance(context);
        String diretorioDeArquivos = soldanexDB.getLicencaAtiva();

        File fileBackup = new File(Utils.getDeviceDir(context, "internal", "backup/"+diretorioDeArquivos));
        if(!fileBackup.exists()){
            return context.getString(R.string.backup_dir_not_found);
        }

        File fileArquivo = new File(fileBackup, nomeArquivo);
        if(!fileArquivo.exists()){
            return context.getString(R.string.backup_file_not_found);
        }

        if(!fileArquivo.delete()){
            return context.getString(R.string.backup_file_cannot_delete);
        }

        return "";
    }

    /**
     * Makes a local backup when none exists, when the newest dated backup is from an earlier
     * calendar day, or when that name cannot be parsed as a date; otherwise it runs
     * continuarCallback at once. When a backup is made, LocalBackupTask runs the callback after it
     * finishes.
     */
    public static void fazerBackupDiario(Context context, Runnable continuarCallback){
        ArrayList<String> backups = getBackups(context);

        if (!backups.isEmpty()){
            try {
                // Defaults to the first name. If no name starts with a digit, this stays non-date
                // text and the parse below throws, which leads to a new backup.
                String ultimoBackup = backups.get(0).replace("_", " ");
                for (String backup : backups) {
                    // Picks the first entry that begins with a digit, which in the newest-first
                    // list is the most recent timestamped backup, skipping names like "Backup
                    // online".
                    if (!backup.isEmpty() && Character.isDigit(backup.charAt(0))) {
                        ultimoBackup = backup.replace("_", " ");
                        break;
                    }
                }
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH-mm-ss", Locale.getDefault());
                // Underscores were replaced by spaces to match this pattern, so a name in
                // yyyy-MM-dd_HH-mm-ss form parses. parse reads from the start of the string and
                // may ignore trailing text.
                Date dataUltimoBackup = simpleDateFormat.parse(ultimoBackup);

                Calendar calendarNow = Calendar.getInstance();
                calendarNow.setTime(new Date());

                Calendar calendarUltimoBackup = Calendar.getInstance();
                calendarUltimoBackup.setTime(dataUltimoBackup);

                // Counts calendar days, not 24-hour periods, so a backup made late the previous
                // evening gives 1 the next morning.
                int dias = 0;

                if(calendarNow.get(Calendar.YEAR) == calendarUltimoBackup.get(Calendar.YEAR)){
                    // In the same year this is the difference of day-of-year values, e.g. day 120
                    // now and day 118 at the last backup gives 2.
                    dias = calendarNow.get(Calendar.DAY_OF_YEAR) - calendarUltimoBackup.get(Calendar.DAY_OF_YEAR);
                } else {
                    // If the backup is from an earlier year, the result is the days left in the
                    // backup's year plus today's day-of-year. For example, a backup on day 364 of
                    // a 365-day year and today as day 2 gives (365 - 364) + 2 = 3.
                    // getActualMaximum gives 365 or 366 depending on the backup's year.
                    dias = (calendarUltimoBackup.getActualMaximum(Calendar.DAY_OF_YEAR) - (calendarUltimoBackup.get(Calendar.DAY_OF_YEAR))) + calendarNow.get(Calendar.DAY_OF_YEAR);
                }

                // Caso já tenha passado ao menos 1 dia desde o ultimo backup, Fazer novo backup
                if(dias > 0){
                    BackupDevice.doLocalBackupInTask(context, continuarCallback);
                } else{
                    continuarCallback.run();
                }
            } catch (ParseException e) {
                e.printStackTrace();
                BackupDevice.doLocalBackupInTask(context, continuarCallback);
            }
        } else{
            BackupDevice.doLocalBackupInTask(context, continuarCallback);
        }
    }

    /**
     * Starts LocalBackupTask, which shows a spinner and runs doLocalBackup with a timestamp name.
     */
    public static void doLocalBackupInTask(Context context, Runnable continuarCallback){
        LocalBackupTask localBackupTask = new LocalBackupTask(context, continuarCallback);
        localBackupTask.execute();
    }

    /**
     * Downloads the remote backup into the license folder under nomeArquivo, or under "Backup
     * online" when that is null or empty. The outcome reaches resultCallback later, from the
     * transfer listener.
     */
    public static void downloadBackupServidor(Context context, String nomeArquivo, GenericAsyncCallback<String> resultCallback){
        DownloadBackupServidorTask downloadBackupServidorTask = new DownloadBackupServidorTask(context, resultCallback);
        downloadBackupServidorTask.execute(nomeArquivo);
    }

    /**
     * Decides whether to ask the user for an online backup. It requires a non-empty vendor user, a
     * Wi-Fi connection and products in the database. With no earlier request date it prompts for a
     * first backup; otherwise it prompts only when at least one day has passed since the last
     * request, passing the days since the last backup.
     */
    public static void verificarBackupServidor(final Context context){
        if(!Configuracoes.instance.getVendedor().getUSUARIO().isEmpty() && Utils.isOnlineWifi(context)){
            if(DatabaseHelper.getInstance(context).temProdutos()){
                SoldanexDatabaseHelper soldanexDB = SoldanexDatabaseHelper.getInstance(context);
                String dataSolicitacao = soldanexDB.getDataSolicitacaoBackup();
                if(dataSolicitacao != null && !dataSolicitacao.isEmpty()){
                    // Solicita backup
                    if(Utils.getDiferencaEmDias(dataSolicitacao, Utils.converterDateParaString("yyyy-MM-dd HH:mm:ss", new Date())) > 0){
                        Integer diasBackupAtrasado = Utils.getDiferencaEmDias(SoldanexDatabaseHelper.getInstance(context).getDataBackup(), Utils.converterDateParaString("yyyy-MM-dd HH:mm:ss", new Date()));
                        doServerBackup(context, diasBackupAtrasado);
                    }
                }else{
                    // Nenhuma solicitação anterior: solicita o primeiro backup online
                    doServerBackup(context, null);
                }
            }
        }
    }

    /**
     * Chooses the prompt text: null means a first backup, 1 uses the singular message and values
     * above 1 the plural one. Zero or a negative value returns without a prompt and without
     * touching the request date.
     */
    private static void doServerBackup(final Context context, Integer diasBackupAtrasado){
        String mensagemDialog;
        if(diasBackupAtrasado == null){
            mensagemDialog = context.getString(R.string.primeiro_backup_servidor);
        } else if (diasBackupAtrasado == 1){
            mensagemDialog = context.getString(R.string.back_online_solicitar_backup, String.valueOf(diasBackupAtrasado));
        } else if (diasBackupAtrasado > 1){
            mensagemDialog = context.getString(R.string.back_online_solicitar_backup_plural, String.valueOf(diasBackupAtrasado));
        } else {
            return;
        }

        SoldanexDatabaseHelper soldanexDB = SoldanexDatabaseHelper.getInstance(context);
        // The request date is stored before the dialog appears, so it changes whether the user
        // accepts or picks "later".
        soldanexDB.updateDataSolicitacaoBackup();

        // The dialog is not cancelable, so the user must choose OK, which starts ServerBackupTask,
        // or "later".
        AlertDialog alertDialog = new AlertDialog.Builder(context).setMessage(mensagemDialog)
                .setTitle(R.string.backup_servidor)
                .setCancelable(false)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        (new ServerBackupTask(context)).execute();
                    }
                })
                .setNegativeButton(R.string.mais_tarde, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                })
                .create();

        alertDialog.show();
    }

    /**
     * Manual online backup: a cancelable confirmation that starts ServerBackupTask on OK, without
     * updating the request date.
     */
    public static void fazerBackupOnline(final Context context){
        AlertDialog alertDialog = new AlertDialog.Builder(context).setMessage(R.string.mensagem_fazer_backup_online)
                .setTitle(R.string.backup_servidor)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        (new ServerBackupTask(context)).execute();
                    }
                })
                .setNegativeButton(R.string.action_cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                })
                .create();

        alertDialog.show();
    }

    /**
     * Restores a local backup by name on a background task. resultCallback gets onSuccess with a
     * fixed message when doLocalRestore returns "", and onFailure with its message otherwise.
     */
    public static void restaurarBackupLocal(Context context, String nomeArquivo, GenericAsyncCallback<String> resultCallback){
        RestaurarBackupTask restaurarBackupTask = new RestaurarBackupTask(context, resultCallback);
        restaurarBackupTask.execute(nomeArquivo);
    }

    /**
     * Deletes a local backup on a background task and passes deleteBackup's result, "" or a
     * message, to resultCallback.
     */
    public static void deletarBackupLocal(Context context, String nomeArquivo, GenericCallback<String> resultCallback){
        DeletarBackupLocalTask deletarBackupLocalTask = new DeletarBackupLocalTask(context, resultCallback);
        deletarBackupLocalTask.execute(nomeArquivo);
    }

    /**
     * Same pattern as the other local tasks: onPreExecute shows a non-cancelable spinner on the UI
     * thread, doInBackground does the file work, and onPostExecute closes the dialog and reports
     * only if the context is an Activity that is not finishing.
     */
    private static class DeletarBackupLocalTask extends AsyncTask<String, Void, String> {

        private Context context;
        private GenericCallback<String> callback;
        private ProgressDialog spinnerDialog;

        public DeletarBackupLocalTask(Context context, GenericCallback<String> callback) {
            this.context = context;
            this.callback = callback;
        }

        @Override
        protected void onPreExecute() {
            // The dialog is created once per task instance and reused if onPreExecute runs again.
            if(spinnerDialog == null){
                spinnerDialog = new ProgressDialog(context);
                spinnerDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                spinnerDialog.setCancelable(false);
            }
            spinnerDialog.setMessage("Deletando backup");
            spinnerDialog.show();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... nomeArquivo) {
            return deleteBackup(context, nomeArquivo[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            // If the Activity is gone or finishing, the result is dropped, with no dismiss and no
            // callback.
            if(context != null && context instanceof Activity && !((Activity) context).isFinishing()){
                if(spinnerDialog != null && spinnerDialog.isShowing()){
                    spinnerDialog.dismiss();
                }
                if(callback != null){
                    callback.run(result);
                }
                super.onPostExecute(result);
            }
        }
    }

    /**
     * Runs doLocalBackup with a timestamp name, shows any error as a toast and then runs the
     * callback. Callers such as fazerBackupDiario therefore continue even after a failed backup.
     */
    private static class LocalBackupTask extends AsyncTask<Void, Void, String>{
        private Context context;
        private Runnable callback;
        private ProgressDialog spinnerDialog;

        LocalBackupTask(Context context, Runnable callback){
            this.context = context;
            this.callback = callback;
        }

        @Override
        protected void onPreExecute() {
            if(spinnerDialog == null){
                spinnerDialog = new ProgressDialog(context);
                spinnerDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                spinnerDialog.setCancelable(false);
            }
            spinnerDialog.setMessage(context.getString(R.string.fazendo_backup_local));
            spinnerDialog.show();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... nomeArquivo) {
            return doLocalBackup(context);
        }

        @Override
        protected void onPostExecute(String result) {
            // The callback is also inside this check, so the continuation passed in does not run
            // if the Activity is finishing.
            if(context != null && context instanceof Activity && !((Activity) context).isFinishing()){
                if(spinnerDialog != null && spinnerDialog.isShowing()){
                    spinnerDialog.dismiss();
                }
                if(!result.isEmpty()){
                    Toast.makeText(context, result, Toast.LENGTH_LONG).show();
                }
                if (callback != null){
                    callback.run();
                }
                super.onPostExecute(result);
            }

        }
    }

    /**
     * Downloads the remote backup for the current user and license. doInBackground only prepares
     * the target file, starts the transfer and returns null, so the dialog stays open.
     * DownloadListener then drives progress and the final state handling in updateDownloadState.
     */
    private static class DownloadBackupServidorTask extends AsyncTask<String, Integer, String> {

        private GenericAsyncCallback<String> callback;
        private Context context;
        private ProgressDialog spinnerDialog;

        public DownloadBackupServidorTask(Context context, GenericAsyncCallback<String> callback){
            this.context = context;
            this.callback = callback;
        }

        @Override
        protected void onPreExecute() {
            if(spinnerDialog == null){
                spinnerDialog = new ProgressDialog(context);
                spinnerDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                spinnerDialog.setCancelable(false);
                spinnerDialog.setTitle(context.getString(R.string.backup_servidor));
            }
            spinnerDialog.setMessage(context.getString(R.string.estabelecendo_conexao));
            spinnerDialog.show();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            TransferUtilityAS3 as3 = new TransferUtilityAS3();
            TransferUtility transferUtility = as3.getTransferUtility(context);

            SoldanexDatabaseHelper soldanexDB = SoldanexDatabaseHelper.getInstance(context);
            String diretorioDeArquivos = soldanexDB.getLicencaAtiva();

            // The folder is created if missing, because the download needs a place to write.
            File diretorioBackup = new File(Utils.getDeviceDir(context, "internal", "backup/"+diretorioDeArquivos));
            if(!diretorioBackup.exists()){
                if(!diretorioBackup.mkdirs()){
                    return context.getString(R.string.backup_dir_not_found);
                }
            }

            String nomeArquivo = "Backup online";
            if(params[0] != null && !params[0].isEmpty()){
                nomeArquivo = params[0];
            }

            File downloadFile = new File(diretorioBackup, nomeArquivo);
            // An old copy with the same name is removed first; if delete fails, the transfer still
            // targets the same file.
            if(downloadFile.exists()){
                if(downloadFile.delete()){
                    downloadFile = new File(diretorioBackup, nomeArquivo);
                }
            }

            // The key comes from getChaveArquivo, the same key ServerBackupTask uploads to, so
            // this fetches the latest upload for this user and license.
            TransferObserver observer = transferUtility.download("backup-aplicativo", getChaveArquivo(), downloadFile);
            DownloadListener downloadListener = new DownloadListener(observer);
            observer.setTransferListener(downloadListener);

            return null;
        }

        /**
         * Forwards transfer events to the enclosing task: progress goes to updateUploadProgress
         * and state changes to updateDownloadState. Errors are only logged here; the FAILED state
         * does the reporting.
         */
        private class DownloadListener implements TransferListener {

            TransferObserver observer;

            public DownloadListener(TransferObserver observer){
                this.observer = observer;
            }

            @Override
            public void onError(int id, Exception e) {
                Log.e("Connection", "Error during download: " + id + " " + e.getMessage(), e);
            }

            @Override
            public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
                updateUploadProgress(observer);
            }

            @Override
            public void onStateChanged(int id, TransferState newState) {
                updateDownloadState(newState);
            }
        }

        @Override
        protected void onPostExecute(String result) {
            // A non-null result comes only from the early exit when the folder cannot be created;
            // then the dialog closes and the text is shown as a toast. A null result leaves the
            // dialog to the listener.
            if(result != null && !result.isEmpty()){
                if(spinnerDialog != null && spinnerDialog.isShowing()){
                    spinnerDialog.dismiss();
                }
                Toast.makeText(context, result, Toast.LENGTH_LONG).show();
            }

            super.onPostExecute(result);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            if(spinnerDialog != null && spinnerDialog.isShowing()){
                spinnerDialog.setProgress(values[0]);
            }

            super.onProgressUpdate(values);
        }

        private void updateUploadProgress(TransferObserver observer){
            // Percent of bytes moved, e.g. 2,500,000 of 10,000,000 gives 25; with a total of 0 the
            // double division yields NaN, which casts to 0. publishProgress hands the value to
            // onProgressUpdate, which sets the horizontal bar.
            int percentProgress = (int)((100.0*observer.getBytesTransferred())/observer.getBytesTotal());
            DownloadBackupServidorTask.this.publishProgress(percentProgress);
        }

        // Executar alguma coisa baseado no exito ou fracasso da operação
        private void updateDownloadState(TransferState newState){
            // IN_PROGRESS, PAUSED and WAITING_FOR_NETWORK only change the dialog text. COMPLETED,
            // FAILED and CANCELED close the dialog and call onSuccess or onFailure. Nothing
            // happens when the Activity is finishing.
            if(context != null && context instanceof Activity && !((Activity) context).isFinishing()) {

                if (TransferState.IN_PROGRESS == newState) {
                    if(spinnerDialog != null && spinnerDialog.isShowing()){
                        spinnerDialog.setMessage(context.getString(R.string.backup_online_baixando));
                    }
                } else if (TransferState.COMPLETED == newState) {
                    if(spinnerDialog != null && spinnerDialog.isShowing()) {
                        spinnerDialog.dismiss();
                    }

                    if(callback != null){
                        callback.onSuccess(context.getString(R.string.backup_online_download_concluido));
                    }

                } else if (TransferState.PAUSED == newState) {
                    if(spinnerDialog != null && spinnerDialog.isShowing()){
                        spinnerDialog.setMessage(context.getString(R.string.backup_online_pausado));
                    }
                } else if (TransferState.WAITING_FOR_NETWORK == newState) {
                    if(spinnerDialog != null && spinnerDialog.isShowing()){
                        spinnerDialog.setMessage(context.getString(R.string.backup_online_pausado_conexao));
                    }
                } else if (TransferState.FAILED == newState) {
                    if(spinnerDialog != null && spinnerDialog.isShowing()) {
                        spinnerDialog.dismiss();
                    }

                    if(callback != null){
                        callback.onFailure(context.getString(R.string.backup_online_download_falhou));
                    }

                } else if (TransferState.CANCELED == newState) {
                    if(spinnerDialog != null && spinnerDialog.isShowing()) {
                        spinnerDialog.dismiss();
                    }

                    if(callback != null){
                        callback.onFailure(context.getString(R.string.backup_online_download_cancelado));
                    }
                }
            }
        }
    }

    /**
     * Runs doLocalRestore in the background, where an empty-string result means success.
     */
    private static class RestaurarBackupTask extends AsyncTask<String, Void, String>{

        private Context context;
        private GenericAsyncCallback<String> callback;
        private ProgressDialog spinnerDialog;

        public RestaurarBackupTask(Context context, GenericAsyncCallback<String> callback){
            this.context = context;
            this.callback = callback;
        }

        @Override
        protected void onPreExecute() {
            if(spinnerDialog == null){
                spinnerDialog = new ProgressDialog(context);
                spinnerDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                spinnerDialog.setCancelable(false);
            }

            spinnerDialog.setMessage(context.getString(R.string.restaurando_backup));
            spinnerDialog.show();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            return doLocalRestore(context, params[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            if(context != null && context instanceof Activity && !((Activity) context).isFinishing()) {
                if (spinnerDialog != null && spinnerDialog.isShowing()) {
                    spinnerDialog.dismiss();
                }
                if (result.isEmpty()) {
                    callback.onSuccess(context.getString(R.string.backup_restaurado_sucesso));
                } else {
                    callback.onFailure(result);
                }
                super.onPostExecute(result);
            }
        }
    }

    /**
     * Looks up the remote backup's metadata without downloading it. The last-modified date and
     * size go into a BNArquivoBackup, and any exception's message goes into its error field.
     * onPostExecute calls onSuccess when that error text is empty and onFailure otherwise.
     */
    private static class SearchFileBackupServidor extends AsyncTask<Void, Integer, BNArquivoBackup> {

        private Context context;
        private GenericAsyncCallback<BNArquivoBackup> callback;
        private ProgressDialog spinnerDialog;

        public SearchFileBackupServidor(Context context, GenericAsyncCallback<BNArquivoBackup> callback){
            this.context = context;
            this.callback = callback;
        }

        @Override
        protected void onPreExecute() {
            if(spinnerDialog == null){
                spinnerDialog = new ProgressDialog(context);
                spinnerDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                spinnerDialog.setCancelable(false);
                spinnerDialog.setTitle(context.getString(R.string.backup_servidor));
            }
            spinnerDialog.setMessage(context.getString(R.string.verificando_backup));
            spinnerDialog.show();
            super.onPreExecute();
        }

        @Override
        protected BNArquivoBackup doInBackground(Void... params) {
            TransferUtilityAS3 as3 = new TransferUtilityAS3();
            BNArquivoBackup arquivoBackup = new BNArquivoBackup();

            try {
                String objectToFind = getChaveArquivo();

                // When the lookup throws, the exception message is stored and the callback gets
                // onFailure.
                ObjectMetadata metadata = as3.getS3Client(context).getObjectMetadata("backup-aplicativo", objectToFind);

                arquivoBackup.setDATA(metadata.getLastModified());
                arquivoBackup.setTAMANHO(metadata.getInstanceLength());
            }
            catch(Exception e){
                arquivoBackup.setERRO(e.getMessage());
            }


            return arquivoBackup;
        }

        @Override
        protected void onPostExecute(BNArquivoBackup result) {
            if(context != null && context instanceof Activity && !((Activity) context).isFinishing()){
                if(spinnerDialog != null && spinnerDialog.isShowing()){
                    spinnerDialog.dismiss();
                }

                if(callback != null){
                    if(result.getERRO().isEmpty()){
                        callback.onSuccess(result);
                    } else{
                        callback.onFailure(result);
                    }
                }

                super.onPostExecute(result);
            }
        }
    }

    /**
     * Checks an upload after it completes: the remote size must be at least the size of the local
     * file named backupSelecionado. If that name is empty or the file is missing, the local size
     * stays 0 and any remote size passes. On a lookup error the error text is passed on unchanged.
     */
    private static void verificarEstadoBackup(final Context context, final String backupSelecionado, final GenericAsyncCallback<String> callback){
        // Busca o backup no servidor e verifica o tamanho
        buscarBackupServidor(context, new GenericAsyncCallback<BNArquivoBackup>() {
            @Override
            public void onSuccess(BNArquivoBackup result) {
                long tamanhoLocal = 0;

                if(!backupSelecionado.isEmpty()){
                    SoldanexDatabaseHelper soldanexDB = SoldanexDatabaseHelper.getInstance(context);
                    String diretorioDeArquivos = soldanexDB.getLicencaAtiva();

                    File fileBackup = new File(Utils.getDeviceDir(context, "internal", "backup/"+diretorioDeArquivos));
                    if(fileBackup.exists()){
                        File fileArquivo = new File(fileBackup, backupSelecionado);
                        if(fileArquivo.exists()){
                            tamanhoLocal = fileArquivo.length();
                        }
                    }
                }

                // Example: local 4,096,000 bytes and remote 4,096,000 gives onSuccess(null).
                // Remote 2,000,000 gives onFailure with the backup_invalido text, which
                // exibirDialogoTentarNovoBackup matches by value.
                if(result.getTAMANHO() >= tamanhoLocal){
                    callback.onSuccess(null);
                } else{
                    callback.onFailure(context.getString(R.string.backup_invalido));
                }
            }

            @Override
            public void onFailure(BNArquivoBackup result) {
                callback.onFailure(result.getERRO());
            }
        });
    }

    /**
     * Starts SearchFileBackupServidor, and the callback later gets the metadata or the error.
     */
    public static void buscarBackupServidor(Context context, GenericAsyncCallback<BNArquivoBackup> callback){
        SearchFileBackupServidor searchFileBackupServidor = new SearchFileBackupServidor(context, callback);
        searchFileBackupServidor.execute();
    }

    /**
     * Online backup: makes a fresh local backup with a timestamp name and uploads that file to the
     * shared key. On completion it checks sizes, records the backup date and refreshes
     * BackupActivity if that is the host. As in the download task, doInBackground returns null
     * after starting the transfer and UploadListener carries the rest.
     */
    private static class ServerBackupTask extends AsyncTask<Void, Integer, String>{

        private Context context;
        private ProgressDialog spinnerDialog;
        /**
         * Name of the local file made by this run; set in doInBackground and read by
         * updateUploadState to compare sizes after the upload.
         */
        private String backupSelecionado = "";

        public ServerBackupTask(Context context){
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            if(spinnerDialog == null){
                spinnerDialog = new ProgressDialog(context);
                spinnerDialog.setCancelable(false);
                spinnerDialog.setTitle(context.getString(R.string.backup_servidor));
                spinnerDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            }
            spinnerDialog.setMessage(context.getString(R.string.estabelecendo_conexao));
            spinnerDialog.show();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... params) {
            TransferUtilityAS3 as3 = new TransferUtilityAS3();
            TransferUtility transferUtility = as3.getTransferUtility(context);

            SimpleDateFormat simpleDate =  new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.getDefault());
            // The stored name is then passed to doLocalBackup, so the file uploaded below is
            // exactly the one just written.
            this.backupSelecionado = simpleDate.format(new Date());

            // Fazer backup local
            String backupStatus = doLocalBackup(context, this.backupSelecionado);
            // (o diálogo é fechado em onPostExecute quando há erro)
            if(!backupStatus.isEmpty()){
                return backupStatus;
            }

            // Enviar o backup para o servidor
            SoldanexDatabaseHelper soldanexDB = SoldanexDatabaseHelper.getInstance(context);
            String diretorioDeArquivos = soldanexDB.getLicencaAtiva();

            File diretorioBackup = new File(Utils.getDeviceDir(context, "internal", "backup/"+diretorioDeArquivos));
            if(!diretorioBackup.exists()){
                return context.getString(R.string.backup_dir_not_found);
            }

            File file = new File(diretorioBackup, this.backupSelecionado);
            // Every upload goes to the same key, so it replaces the earlier remote backup for this
            // user and license.
            TransferObserver observer = transferUtility.upload("backup-aplicativo", getChaveArquivo(), file);

            UploadListener uploadListener = new UploadListener(observer);
            // The listener is attached only when the transfer is waiting, waiting for network or
            // in progress at the moment of this check.
            if(TransferState.WAITING.equals(observer.getState()) || TransferState.WAITING_FOR_NETWORK.equals(observer.getState()) || TransferState.IN_PROGRESS.equals(observer.getState())){
                observer.setTransferListener(uploadListener);
            }

            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // Non-null only when the local backup or the folder check failed; that message is
            // shown as a toast and the dialog closed.
            if(result != null && !result.isEmpty()){
                if(spinnerDialog != null && spinnerDialog.isShowing()){
                    spinnerDialog.dismiss();
                }
                Toast.makeText(context, result, Toast.LENGTH_LONG).show();
            }

            super.onPostExecute(result);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            if(spinnerDialog != null && spinnerDialog.isShowing()){
                spinnerDialog.setProgress(values[0]);
            }

            super.onProgressUpdate(values);
        }

        private void updateUploadProgress(TransferObserver observer){
            int percentProgress = (int)((100.0*observer.getBytesTransferred())/observer.getBytesTotal());
            ServerBackupTask.this.publishProgress(percentProgress);
        }

        /**
         * Same state mapping as the download task, except that COMPLETED starts the size check
         * instead of calling a callback, and FAILED and CANCELED show toasts.
         */
        private void updateUploadState(TransferState newState){

            if(context != null && context instanceof Activity && !((Activity) context).isFinishing()) {

                if (TransferState.IN_PROGRESS == newState) {
                    if (spinnerDialog != null && spinnerDialog.isShowing()) {
                        spinnerDialog.setMessage(context.getString(R.string.backup_online_executando));
                    }
                } else if (TransferState.COMPLETED == newState) {
                    if (spinnerDialog != null && spinnerDialog.isShowing()) {
                        spinnerDialog.dismiss();
                    }

                    // On success the backup date is recorded; on failure a retry dialog is
                    // offered.
                    verificarEstadoBackup(context, backupSelecionado, new GenericAsyncCallback<String>() {
                        @Override
                        public void onSuccess(String result) {
                            Toast.makeText(context, R.string.backup_online_finalizado, Toast.LENGTH_SHORT).show();
                            SoldanexDatabaseHelper soldanexDB = SoldanexDatabaseHelper.getInstance(context);
                            soldanexDB.updateDataBackup();
                            if(context instanceof BackupActivity){
                                // Atualiza a lista de backups da tela aberta
                                ((BackupActivity) context).backupActivity();
                            }
                        }

                        @Override
                        public void onFailure(String result) {
                            exibirDialogoTentarNovoBackup(result);
                        }
                    });

                } else if (TransferState.PAUSED == newState) {
                    if (spinnerDialog != null && spinnerDialog.isShowing()) {
                        spinnerDialog.setMessage(context.getString(R.string.backup_online_pausado));
                    }
                } else if (TransferState.WAITING_FOR_NETWORK == newState) {
                    if (spinnerDialog != null && spinnerDialog.isShowing()) {
                        spinnerDialog.setMessage(context.getString(R.string.backup_online_pausado_conexao));
                    }
                } else if (TransferState.FAILED == newState) {
                    if (spinnerDialog != null && spinnerDialog.isShowing()) {
                        spinnerDialog.dismiss();
                    }

                    Toast.makeText(context, R.string.backup_online_falhou, Toast.LENGTH_SHORT).show();
                } else if (TransferState.CANCELED == newState) {
                    if (spinnerDialog != null && spinnerDialog.isShowing()) {
                        spinnerDialog.dismiss();
                    }

                    Toast.makeText(context, R.string.backup_online_cancelado, Toast.LENGTH_SHORT).show();
                }
            }
        }

        /**
         * Maps the size-mismatch message to a dedicated corrupted-backup text and wraps any other
         * error in a message with the reason. OK starts a new ServerBackupTask, which makes
         * another local backup and upload.
         */
        private void exibirDialogoTentarNovoBackup(String messageErro){
            String mensagem;
            if(context.getString(R.string.backup_invalido).equals(messageErro)){
                mensagem = context.getString(R.string.backup_invalido_corrompido);
            } else{
                mensagem = context.getString(R.string.backup_invalido_motivo, messageErro);
            }

            AlertDialog alertDialog = new AlertDialog.Builder(context).setMessage(mensagem)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                            (new ServerBackupTask(context)).execute();
                        }
                    })
                    .setNegativeButton(R.string.mais_tarde, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    })
                    .create();

            alertDialog.show();
        }

        private class UploadListener implements TransferListener{
            TransferObserver observer;

            public UploadListener(TransferObserver observer){
                this.observer = observer;
            }

            @Override
            public void onError(int id, Exception e) {
                Log.e("Connection", "Error during upload: " + id + " " + e.getMessage(), e);
            }

            @Override
            public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
                updateUploadProgress(observer);
            }

            @Override
            public void onStateChanged(int id, TransferState newState) {
                updateUploadState(newState);
            }
        }
    }

    private static String getChaveArquivo(){
        String objectToFind = "";
        if (RemoteServer.instance.getEmailAcesso().contains("@dev.example")){
            objectToFind = "alpha/";
        } else if(RemoteServer.instance.getEmailAcesso().contains("@localhost")){
            objectToFind = "local/";
        }

        objectToFind += Configuracoes.instance.getVendedor().getUSUARIO();

        if (Configuracoes.instance.getLicenca() != null) {
            objectToFind += "_" + Configuracoes.instance.getLicenca().getCODIGO();
        }

        return objectToFind;
    }

}
