/*
 * Acts as the app's Android backup agent, backing up files from the database folder whose names
 * contain the soldanex database name or "vendasExternas", while skipping journal files. Both
 * onBackup and onRestore register one file helper under the key "userfiles" and then delegate to
 * the base agent, so the helper has to be added before each super call.
 */
package com.soldanex.orders.componentes;

import android.app.backup.BackupAgentHelper;
import android.app.backup.BackupDataInput;
import android.app.backup.BackupDataInputStream;
import android.app.backup.BackupDataOutput;
import android.app.backup.FileBackupHelper;
import android.content.Context;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class BackupHelper extends BackupAgentHelper {
    private static final String SOLDANEX_DB_NAME = "soldanex";

    @Override
    public void onBackup(ParcelFileDescriptor oldState, BackupDataOutput data, ParcelFileDescriptor newState) throws IOException {
        String[] files;
        ArrayList<String> arquivos;

        //Declare ALL files to be backed up here
        //For files located in the app data dir only the filename is needed
        if (getFilesDir() == null || getFilesDir().listFiles() == null || getFilesDir().listFiles().length == 0)
            return;

        arquivos = new ArrayList<>();
        for (File a : getFilesDir().listFiles()) {
            // A name such as "soldanex-journal" matches the database name but is dropped by the
            // journal test.
            if ((a.getName().contains(SOLDANEX_DB_NAME) || a.getName().contains("vendasExternas")) && !a.getName().contains("journal"))
                arquivos.add(a.getName());
        }
        files = arquivos.toArray(new String[arquivos.size()]);

        addFileHelper(files);
        super.onBackup(oldState, data, newState);
    }

    @Override
    public File getFilesDir() {
        // Overridden so that the folder listed in onBackup is the one holding the soldanex
        // database rather than the usual files directory.
        File path = getDatabasePath(SOLDANEX_DB_NAME);

        return path.getParentFile();
    }

    @Override
    public void onRestore(BackupDataInput data, int appVersionCode, ParcelFileDescriptor newState) throws IOException {
        String[] files;

        //Declare ALL files to be restored
        //For files located in the app data dir only the filename is needed
        files = new String[]{"filename"};

        addFileHelper(files);
        super.onRestore(data, appVersionCode, newState);
    }

    public void addFileHelper(String[] files) {
        BackupHelper.MyFileBackupHelper helper = new BackupHelper.MyFileBackupHelper(this, files);
        addHelper("userfiles", helper);
    }

    private class MyFileBackupHelper extends FileBackupHelper {

        String[] mMyFiles;

        MyFileBackupHelper(final Context context, final String... files) {
            super(context, files);
            mMyFiles = files;
        }

        @Override
        public void restoreEntity(BackupDataInputStream data) {
            // Replaces the placeholder name with the incoming entity key before delegating, so
            // each restored entity is handled under the name it was backed up with.
            mMyFiles[0] = data.getKey();
            super.restoreEntity(data);
        }
    }
}
